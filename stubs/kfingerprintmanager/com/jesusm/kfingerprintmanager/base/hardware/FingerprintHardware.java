// Stand-in for KFingerprintManager's FingerprintHardware: fingerprint checks and authentication,
// handed on to androidx FingerprintManagerCompat.
package com.jesusm.kfingerprintmanager.base.hardware;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.jesusm.kfingerprintmanager.utils.CompatUtils;

public class FingerprintHardware {
    private final Context context;
    private final SystemFingerprintManager manager;
    private final CompatUtils compatUtils;

    public static class SystemFingerprintManager {
        final FingerprintManagerCompat fingerprintManager;

        public SystemFingerprintManager(Context context, FingerprintManagerCompat fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }
    }

    public FingerprintHardware(Context context, SystemFingerprintManager manager, CompatUtils compatUtils) {
        this.context = context;
        this.manager = manager;
        this.compatUtils = compatUtils;
    }

    public boolean isHardwareEnable() {
        return compatUtils.isMarshmallowOrHigher() && manager.fingerprintManager.isHardwareDetected();
    }

    public boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasFingerprintRegistered() {
        return isHardwareEnable() && manager.fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isFingerprintAuthAvailable() {
        return isHardwareEnable() && isPermissionGranted() && hasFingerprintRegistered();
    }

    public void authenticate(FingerprintManagerCompat.CryptoObject crypto, int flags, CancellationSignal cancel,
                             FingerprintManagerCompat.AuthenticationCallback callback, Handler handler) {
        manager.fingerprintManager.authenticate(crypto, flags, cancel, callback, handler);
    }
}
