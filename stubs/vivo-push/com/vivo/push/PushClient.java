// Stand-in for the vivo push SDK's PushClient: the push service is not rebuilt. Turning push on
// succeeds and hands a registration id, derived from the package, to the app's
// OpenClientPushMessageReceiver declared in its manifest; every request is logged (tag "VivoPushStandIn").
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {
    private static final String TAG = "VivoPushStandIn";
    private static PushClient instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient(context);
        return instance;
    }

    public void initialize() {
        Log.i(TAG, "initialize " + context.getPackageName());
    }

    public void turnOffPush(IPushActionListener listener) {
        Log.i(TAG, "turnOffPush");
        handler.post(() -> listener.onStateChanged(0));
    }

    public void turnOnPush(IPushActionListener listener) {
        Log.i(TAG, "turnOnPush");
        handler.post(() -> {
            listener.onStateChanged(0);
            String regId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString();
            deliver(new Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId));
        });
    }

    private void deliver(Intent intent) {
        try {
            ActivityInfo[] receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            if (receivers == null) return;
            for (ActivityInfo receiver : receivers) {
                if (OpenClientPushMessageReceiver.class.isAssignableFrom(Class.forName(receiver.name))) {
                    context.sendBroadcast(new Intent(intent).setClassName(context, receiver.name));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.w(TAG, "no push receiver", e);
        }
    }
}
