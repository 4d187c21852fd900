package com.quaviro.sled.util;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * Switching the user's enterprise, and the disk address that goes with the enterprise.
 */
public class EnterpriseUtil {

    /**
     * Makes eCode the user's enterprise: the contacts of the old one are fetched again at the next
     * sync, and the screens reload the config, which may be the enterprise's own.
     */
    public static void changeEnterprise(String eCode, String eName) {
        SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
        spm.saveECode(eCode);
        spm.saveEName(eName);
        String userId = spm.getLoginUserId();
        spm.setChangedEnterpriseFlag(userId, false);
        ModuleApiManager.getContactApi().resetHasBaseDataFlag(userId);
        ATCompileUtil.RELOAD_CONFIG = true;
    }

    /**
     * The enterprise changed while the user was logged in: the session ends, and the next login
     * starts in the new enterprise.
     */
    public static void changeEnterpriseAndLogout(String eCode, String eName) {
        changeEnterprise(eCode, eName);
        ModuleApiManager.getAuthApi().logout();
    }

    /**
     * The disk is the logged-in enterprise's own disk service where it has one, else the one of
     * the server config.
     */
    public static void reloadDiskUrl() {
        String diskUrl = null;
        if (ModuleApiManager.getAuthApi().isLogin()) {
            DEnterpriseModel model = DEnterpriseModel.getEnterpriseByECode(SharedPrefManager.getInstance(BaseApplication.Instance).getECode());
            if (model != null)
                diskUrl = model.getDiskServiceUrl();
        }
        if (TextUtils.isEmpty(diskUrl)) {
            ServerConfigModel serverConfigModel = ServerConfigManager.getServerConfigModel();
            if (serverConfigModel != null)
                diskUrl = serverConfigModel.getDiskUri();
        }
        ATCompileUtil.setDiskUrl(diskUrl);
    }
}
