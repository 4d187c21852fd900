// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver: turns the stand-in PushClient's
// broadcasts into callbacks. Extras: "reg_id" (a registration id) or "notification_params"
// (a HashMap<String, String> of a tapped notification).
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.Map;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_NOTIFICATION_PARAMS = "notification_params";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (intent.hasExtra(EXTRA_NOTIFICATION_PARAMS)) {
            onNotificationMessageClicked(context,
                    new UPSNotificationMessage((Map<String, String>) intent.getSerializableExtra(EXTRA_NOTIFICATION_PARAMS)));
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);
}
