// Stand-in for the OPPO push SDK's PushManager: the push service is not rebuilt. Registration
// succeeds on the main thread with an id derived from the app key and package, and every request
// is logged (tag "OppoPushStandIn").
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.heytap.mcssdk.callback.PushCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static final String TAG = "OppoPushStandIn";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        String id = UUID.nameUUIDFromBytes((appKey + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
        Log.i(TAG, "register appKey=" + appKey + " -> " + id);
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(0, id));
    }

    public void requestNotificationPermission() {
        Log.i(TAG, "requestNotificationPermission");
    }
}
