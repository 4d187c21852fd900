/*
 * Logs in automatically once when the activity is opened with the isFromSystemLauncher extra set.
 * onCreate reads the flag, and the first onResume clears it. If SecVpnHandler then reports enabled
 * and no login is loading, onResume clicks the login view.
 */
package com.quaviro.sled.authentication.extra;

import android.os.Bundle;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.OObject;

import sec.vpn.SecVpnHandler;

public class SecVpnLoginActivity extends OneKeyLoginActivity {


    protected boolean isFromSystemLauncher;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        isFromSystemLauncher = getIntent().getBooleanExtra("isFromSystemLauncher", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFromSystemLauncher) {
            // 只在首次进入时自动触发一次登录
            isFromSystemLauncher = false;
            OObject<String> vpnIpAddress = new OObject<>();
            if(SecVpnHandler.getInstance(BaseApplication.Instance).checkIsEnabled(vpnIpAddress)){
                if(!isLoading){
                    loginView.performClick();
                }
            }
        }
    }

}
