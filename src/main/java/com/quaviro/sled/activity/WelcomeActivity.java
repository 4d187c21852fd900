package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;

/**
 * The launcher screen. It shows the app's name once and goes on: to the main screen when a
 * session was restored at start, to the guide on the first run where the build has one, else to
 * the login screen.
 */
public class WelcomeActivity extends CMBaseActivity {

    protected Runnable routeRunnable = new Runnable() {
        @Override
        public void run() {
            route();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        rootView.post(routeRunnable);
    }

    protected void route() {
        if (isFinishing())
            return;
        IAuthApi authApi = ModuleApiManager.getAuthApi();
        Intent intent;
        if (authApi.isLogin()) {
            intent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(this);
        } else if (ATCompileUtil.ATGlobal.HAS_GUIDE && SharedPrefManager.getInstance(this).getIsFirstLogin()) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, authApi.getLoginActivityClass());
            intent.putExtra("isFromSystemLauncher", true);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        rootView.removeCallbacks(routeRunnable);
        super.onDestroy();
    }
}
