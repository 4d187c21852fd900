package com.quaviro.sled.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.quaviro.sled.util.Method;

/**
 * Sends the user to the system security settings to enrol a fingerprint, and runs the given
 * action when the app comes back to the front.
 */
public class FingerprintSettingInfoCheck {
    private final Context context;

    private FingerprintSettingInfoCheck(Context context) {
        this.context = context;
    }

    public static FingerprintSettingInfoCheck getInstance(Context context) {
        return new FingerprintSettingInfoCheck(context);
    }

    public void startFingerprint(final Method.Action onReturn) {
        final Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                application.unregisterActivityLifecycleCallbacks(this);
                onReturn.invoke();
            }
            @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
