/*
 * Fingerprint lock option, which also drives the forced-enable flow. Its lock screen is the shared
 * normal lock activity hosting the fingerprint fragment. Hardware state is read through a fresh
 * FingerprintHardware, built from the application instance each time it is needed. When a build
 * flag forces fingerprint use, tryShowDialogOnForcedToEnable either switches the settings to
 * fingerprint only or keeps a blocking prompt up until a fingerprint is enrolled. In the same
 * case, toggleEnable refuses to turn fingerprint off.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.LockScreenActivityNormal;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.FingerprintLockScreenFragment;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.jesusm.kfingerprintmanager.base.hardware.FingerprintHardware;
import com.jesusm.kfingerprintmanager.utils.CompatUtils;

public class FingerprintLockScreen implements ILockScreen {

    /**
     * Holds the forced-enable prompt that is currently tracked. It prevents a second copy from
     * stacking and is reset to null once the settings callback runs.
     */
    private CommonDialog2 commonDialog2;

    @Override
    public boolean isEnabled() {
        return ModuleApiManager.getSettingApi().isEnableFingerprintLock(BaseApplication.Instance);
    }

    @Override
    public Intent createLockScreenActivityIntent(Context context, boolean canBack) {
        Intent intent = new Intent(context, LockScreenActivityNormal.class);
        intent.putExtra("class", FingerprintLockScreenFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("canBack", canBack);
        return intent;
    }

    @Override
    public boolean isOpened() {
        // Matches any page hosted in the shared normal lock activity, not just the fingerprint
        // fragment.
        return BaseApplication.currentActivity != null && BaseApplication.currentActivity.getClass().equals(LockScreenActivityNormal.class);
    }

    /**
     * Builds a new hardware wrapper on each call, bound to the application instance rather than to
     * any caller's context.
     */
    public static FingerprintHardware createFingerprintHardware() {
        return new FingerprintHardware(BaseApplication.Instance, new FingerprintHardware.SystemFingerprintManager(BaseApplication.Instance, FingerprintManagerCompat.from(BaseApplication.Instance)), new CompatUtils());
    }

    /**
     * The checks run in the order hardware, permission, enrolled fingerprint. The first one that
     * fails throws with its localized message, and returning normally means all three passed.
     */
    public static void checkFingerprintEnable() throws CustomException {
        FingerprintHardware fingerprintHardware = createFingerprintHardware();
        if(!fingerprintHardware.isHardwareEnable())
            throw new CustomException(UITools.getString(R.string.device_not_support_fingerprint_unlocking));
        if (!fingerprintHardware.isPermissionGranted())
            throw new CustomException(UITools.getString(R.string.current_application_is_not_authorized_allow_fingerprints));
        if (!fingerprintHardware.hasFingerprintRegistered())
            throw new CustomException(UITools.getString(R.string.current_device_has_not_been_set_up_for_fingerprint_authentication));
    }

    @Override
    public void tryShowDialogOnForcedToEnable(final Context context) {
        try {
            final FingerprintHardware fingerprintHardware = createFingerprintHardware();
            // If a fingerprint is already enrolled, any pending prompt is closed and fingerprint
            // becomes the only enabled lock among gesture, face, WiiAuth face and fingerprint.
            if (fingerprintHardware.hasFingerprintRegistered()) {
                if(commonDialog2 != null && commonDialog2.isShowing())
                    commonDialog2.dismiss();
                ModuleApiManager.getSettingApi().setEnableGestureLock(context, false);
                ModuleApiManager.getSettingApi().setEnableFaceLock(context, false);
                ModuleApiManager.getSettingApi().setEnableWiiAuthFaceLock(context, false);
                ModuleApiManager.getSettingApi().setEnableFingerprintLock(context, true);
            } else {
                // Avoids opening a second prompt while one is still on screen.
                if(commonDialog2 != null && commonDialog2.isShowing())
                    return;
                commonDialog2 = new CommonDialog2.Builder(context)
                        .setMessage(R.string.please_go_to_the_system_setting_for_fingerprint_recording_first)
                        .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view, int index) {
                                if(index == DialogInterface.BUTTON_POSITIVE){
                                    // The callback clears the dialog reference and re-reads
                                    // enrolment. Only if a fingerprint now exists are the settings
                                    // switched to fingerprint only and a lock screen start
                                    // requested.
                                    FingerprintSettingInfoCheck.getInstance(context).startFingerprint(new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            commonDialog2 = null;
                                            if(fingerprintHardware.hasFingerprintRegistered()){
                                                ModuleApiManager.getSettingApi().setEnableGestureLock(context, false);
                                                ModuleApiManager.getSettingApi().setEnableFaceLock(context, false);
                                                ModuleApiManager.getSettingApi().setEnableWiiAuthFaceLock(context, false);
                                                ModuleApiManager.getSettingApi().setEnableFingerprintLock(context, true);
                                                CMBaseApplication.setNeedStartScreenLock(true);
                                            }
                                        }
                                    });
                                }else if(index == DialogInterface.BUTTON_NEGATIVE){
                                    // Declining exits the whole application; because the prompt is
                                    // built with setCancelable(false), it offers no other way out.
                                    BaseApplication.Instance.exit();
                                }
                            }
                        })
                        .setPositiveButton(UITools.getLocaleTextResource(R.string.setting_text))
                        .setNegativeButton(R.string.close)
                        .setCancelable(false)
                        .create();
                commonDialog2.show();
            }
        } catch (Exception e) {
            // Any failure, including one while building the hardware wrapper, is only logged, and
            // the method returns without rethrowing.
            e.printStackTrace();
        }
    }

    @Override
    public boolean toggleEnable() {
        // Refuses to turn fingerprint off while it is enabled and the build forces it, showing a
        // long toast and returning true. Every other case returns false.
        if(isEnabled() && ATCompileUtil.ATMySelf.isForcedToEnableFingerprint){
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.for_security_reasons_turning_off_fingerprint_is_not_allowed), Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }
}
