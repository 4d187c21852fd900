/*
 * Touch-ignoring host activity that lets a PermissionDetector without its own activity run its
 * request. The detector waits in a static queue. onCreate and each onNewIntent take the next one
 * from the queue, or reuse the one retained across a configuration change, and then run a new
 * activity-bound detector for the permissions in the intent extra. That detector's success or fail
 * callback finishes this activity and then forwards the result to the queued detector.
 */
package com.quaviro.utils.permissions;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 为权限请求创建的Activity。
 */
public class ShadowPermissionActivity extends FragmentActivity {

    public static Queue<PermissionDetector> permissionDetectorQueue = new LinkedList<>();

    public static void addPermissionDetector(PermissionDetector permissionDetector) {
        permissionDetectorQueue.add(permissionDetector);
    }

    public static final String EXTRA_PERMISSIONS = "permissions";

    protected PermissionDetector permissionDetector;

    private PermissionDetector retainedDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);// 窗体触摸无效

        // Non-null after a configuration change, when onRetainCustomNonConfigurationInstance has
        // handed back the detector, so the queue is not polled again.
        retainedDetector = (PermissionDetector) getLastCustomNonConfigurationInstance();

        onNewIntent(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            setIntent(intent);
        }

        this.permissionDetector = retainedDetector != null ? retainedDetector : permissionDetectorQueue.poll();
        retainedDetector = null;
        String[] permissions = getIntent().getExtras().getStringArray(EXTRA_PERMISSIONS);
        new PermissionDetector(this)
                .setSuccessCallback(() -> {
                    this.finish();
                    permissionDetector.onSuccess();
                })
                .setFailCallback(() -> {
                    this.finish();
                    permissionDetector.onFail();
                })
                .requestEach(permissions);
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return permissionDetector;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources suppress the closing transition.
        overridePendingTransition(0, 0);
    }

}
