package com.quaviro.sled.module;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.email.common.Common;
import com.quaviro.sled.email.environment.LoginEnvironment;

/**
 * Registers the mail API, and points the mail address book at the platform's user service that
 * the server config names.
 */
public class EMailModule implements IModule {
    @Override
    public void setup() {
        EMailApi api = new EMailApi();
        ModuleApiManager.setEmailApi(api);
        ModuleApiManager.setAlwaysEnableEmailApi(api);
        onServerConfigChanged();
    }

    @Override
    public void onServerConfigChanged() {
        if (!TextUtils.isEmpty(ATCompileUtil.UAM_API_URL)) {
            Common.serverHost = ATCompileUtil.UAM_API_URL.replaceAll("/+$", "") + "/v1/email/addressbook";
            Common.emailPrivateContactEnable = true;
        }
    }

    @Override
    public void logout() {
        // The next user of the app starts without this user's mail session.
        ModuleApiManager.getEmailApi().stopEmailService();
        LoginEnvironment.getInstance().reset();
    }
}
