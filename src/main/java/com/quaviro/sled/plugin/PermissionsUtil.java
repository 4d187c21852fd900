/*
 * Gates the start-up plugin install behind runtime permission requests. Both entry points first
 * check SharedPrefManager for a flag saved against AppGlobal.versionName, which skips the prompt
 * once plugins were installed for the running version. Otherwise they give a PermissionDetector a
 * list of permissions plus callbacks. Those callbacks start
 * RePluginManager.installOnPreStartAppAsync on the application instance, not the activity.
 */
package com.quaviro.sled.plugin;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.Method;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

public class PermissionsUtil {

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void checkRePluginInited(FragmentActivity activity, final Method.Action1<List<Permission>> failAction){
        // Only the stored flag is checked here, unlike checkMainActivityPermission, which also
        // requires a readable Android ID and the in-memory install state.
        if (SharedPrefManager.getInstance(activity).isRePluginInited(activity, AppGlobal.versionName)){
            return;
        }
        // Only the two storage permissions are requested, and the success callback is the only
        // path to the install.
        new PermissionDetector(activity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        RePluginManager.installOnPreStartAppAsync(BaseApplication.Instance);
                    }
                })
                .requestEach(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void checkMainActivityPermission(FragmentActivity activity) {
        // Requesting permissions needs a live activity, so calls made while it is finishing or
        // destroyed are ignored.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Phone access is judged by whether an Android ID can be read right now, and storage
        // access by whether an install has already finished in this process.
        boolean isPhonePermissionsOK = !TextUtils.isEmpty(DeviceUniqueIdFactory.getAndroidId());
        boolean isStorePermissionsOK = RePluginManager.isInited;
        String[] permisssions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS};
        // All three conditions must hold to skip the prompt: a readable Android ID, isInited true
        // and the saved flag for this version. Until an install finishes in this process isInited
        // is false, so the request is always made.
        if (isPhonePermissionsOK && isStorePermissionsOK) {
            if (SharedPrefManager.getInstance(activity).isRePluginInited(activity, AppGlobal.versionName)){
                return;
            }
        }
        // The anonymous subclass only swaps in localized denial messages for the phone and storage
        // permissions.
        new PermissionDetector(activity) {
            @Override
            protected String notGrantedPhonePermissionMessage() {
                return UITools.getLocaleTextResource(R.string.phone_permission_has_been_denied_can_not_user_app);
            }

            @Override
            protected String notGrantedStorePermissionMessage() {
                return UITools.getLocaleTextResource(R.string.storage_permission_has_been_denied_can_not_user_app);
            }
        }
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        RePluginManager.installOnPreStartAppAsync(BaseApplication.Instance);
                    }
                })
                .setNotGrantedPermissionsCallback(new Method.Action1<List<String>>() {
                    @Override
                    public void invoke(List<String> noGranteds) {
                        // Plugins can still be installed as long as storage access was granted
                        if (!noGranteds.contains(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                !noGranteds.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            RePluginManager.installOnPreStartAppAsync(BaseApplication.Instance);
                        }
                    }
                })
                .requestEach(
                        permisssions);
    }
}
