/*
 * Hosts a single app inside a bare activity. It reads the app code, entry point and launch
 * parameters from the starting intent, hands them to a new AppFragment, and places that fragment
 * into a FrameLayout built in code. getAppModel reaches through that fragment's engine fragment to
 * report the running app model.
 */
package com.quaviro.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.appcontainer.R;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEntryInfoProvider;
import com.quaviro.utils.activity.BaseActivity;
import com.noober.background.BackgroundLibrary;

import java.util.Map;

/**
 * 应用容器
 */
public class AppActivity extends BaseActivity implements IAppActivity {

    //应用code
    protected String appCode;
    //入口地址
    protected String entryPoint;
    //启动参数
    protected Map<String, Object> params;
    //应用fragment
    protected AppFragment appFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate so the library is hooked in before any view is inflated.
        BackgroundLibrary.inject(this);
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.app_activity_content_id);
        setContentView(frameLayout);

        Intent intent = getIntent();
        //读取参数
        appCode = intent.getStringExtra("code");
        entryPoint = intent.getStringExtra("entryPoint");
        // A missing extra leaves params null; AppDataHandler.toEntryInfo substitutes an empty map
        // when the app is rendered.
        params = (Map<String, Object>) intent.getSerializableExtra("params");

        appFragment = new AppFragment();
        // init must run before the fragment is attached, because the fragment reads these fields
        // in onCreateWhenReady.
        appFragment.init(appCode, entryPoint, params);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.app_activity_content_id, appFragment);
        // Commits synchronously, so appFragment is attached by the time onCreate returns.
        ft.commitNowAllowingStateLoss();
    }

    /**
     * 获取应用模型
     */
    @Override
    public IAppModel getAppModel() {
        // Returns null until the fragment has rendered an engine fragment, and also when that
        // fragment does not expose an AppEntryInfo.
        if (appFragment.entryFragment instanceof IEntryInfoProvider) {
            IEntryInfoProvider entryInfoProvider = (IEntryInfoProvider) appFragment.entryFragment;
            EntryInfo entryInfo = entryInfoProvider.getEntryInfo();
            if (entryInfo instanceof AppEntryInfo) {
                AppEntryInfo appEntryInfo = (AppEntryInfo) entryInfo;
                return appEntryInfo.getAppModel();
            }
        }

        return null;
    }
}
