package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.PermissionsUtil;
import com.quaviro.sled.service.action.BuiltInActionInvoker;
import com.quaviro.utils.LogPrint;

import java.util.HashMap;

/**
 * The main screen of a logged-in user: the tabs of the settings (ATCompileUtil.TAB_ITEMS: key,
 * text, icon and the fragment class of each). Extras: "tabKey" chooses the tab (a key or a
 * fragment class name), "actionParams" is an action to run once the screen is up (for example
 * opening the chat that a notification is about).
 */
public class MainActivity extends TabActivity {
    protected static final String TAG = "MainActivity";

    /** Raised by whoever starts this screen from outside (a push tap) until it is up. */
    public static boolean isMainActivityStarting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainActivityStarting = false;
        // Without a login the tabs have nothing to show; TabItemFragment sends the user to the
        // login screen.
        if (!ModuleApiManager.getAuthApi().isLogin()) {
            ModuleApiManager.getAuthApi().logout();
            finish();
            return;
        }
        initTabs();
        selectTab(0);
        handleIntent(getIntent());
        PermissionsUtil.checkMainActivityPermission(this);
    }

    /**
     * The lock that the enterprise forces (MySelf/isForcedToEnableFingerprint) is asked for each
     * time the main screen comes back, for example from the phone's fingerprint settings; the Me
     * tab's switches then show the states that hold.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ModuleApiManager.getSettingApi().tryShowDialogOnForcedToEnable(this);
        BuiltInActionInvoker.showSwitchStates(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        isMainActivityStarting = false;
        handleIntent(intent);
    }

    protected void initTabs() {
        for (HashMap<String, String> item : ATCompileUtil.TAB_ITEMS) {
            String key = item.get("key");
            try {
                Fragment fragment = (Fragment) Class.forName(item.get("fragment")).newInstance();
                int iconId = ATCompileUtil.getDrawableId(item.get("icon"), 0);
                addTab(key, ATCompileUtil.getString(item.get("text")), iconId, fragment);
            } catch (Exception e) {
                // A tab whose module isn't in this build is left out.
                LogPrint.debug(TAG, "tab " + key + " left out: " + e);
            }
        }
    }

    protected void handleIntent(Intent intent) {
        String tabKey = intent.getStringExtra("tabKey");
        if (!TextUtils.isEmpty(tabKey)) {
            int index = indexOfTab(tabKey);
            if (index >= 0)
                selectTab(index);
        }
        String actionParams = intent.getStringExtra("actionParams");
        if (!TextUtils.isEmpty(actionParams)) {
            try {
                ModuleApiManager.getDiscoveryApi().invoke(this, actionParams, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
