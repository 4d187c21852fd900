package com.quaviro.sled.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.quaviro.sled.BGApplication;
import com.quaviro.sled.common.R;

import java.io.File;

/**
 * Covers a cold start: BGApplication opens it over the welcome screen while its onCreate runs,
 * in a process of its own (…:appStarting), so it shows at once. It closes when the start marker
 * file (BGApplication.getStartWaitTempFile) is gone, which onCreate deletes as its last step.
 */
public class StartLoadingActivity extends Activity {
    protected static final long CHECK_INTERVAL = 100;

    protected Handler handler = new Handler();
    protected File startWaitTempFile;

    protected Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing())
                return;
            if (startWaitTempFile.exists()) {
                handler.postDelayed(this, CHECK_INTERVAL);
            } else {
                finish();
                overridePendingTransition(0, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_loading_activity);
        startWaitTempFile = ((BGApplication) getApplication()).getStartWaitTempFile();
        handler.post(checkRunnable);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        super.onDestroy();
    }
}
