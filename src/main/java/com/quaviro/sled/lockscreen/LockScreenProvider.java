/*
 * Lazily created singleton that holds one instance of each lock type and picks the active one by a
 * fixed priority.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;

import com.quaviro.sled.atcompile.ATCompileUtil;

public class LockScreenProvider {
    private static LockScreenProvider instance;

    protected FaceLockScreen faceLockScreen = new FaceLockScreen();
    protected GestureLockScreen gestureLockScreen = new GestureLockScreen();
    protected FingerprintLockScreen fingerprintLockScreen = new FingerprintLockScreen();
    protected WiiAuthFaceLockScreen wiiAuthFaceLockScreen = new WiiAuthFaceLockScreen();

    public static LockScreenProvider getInstance(){
        if(instance == null)
            instance = new LockScreenProvider();
        return instance;
    }

    public boolean isEnable(){
        return getLockScreenImpl() != null;
    }

    /**
     * Returns the first enabled lock in the order face, gesture, fingerprint, WiiAuth face; if
     * gesture and fingerprint are both enabled, gesture wins. A null result means no lock is
     * enabled, which is what isEnable tests.
     */
    public ILockScreen getLockScreenImpl(){
        if(faceLockScreen.isEnabled()) return faceLockScreen;
        if(gestureLockScreen.isEnabled()) return gestureLockScreen;
        if(fingerprintLockScreen.isEnabled()) return fingerprintLockScreen;
        if(wiiAuthFaceLockScreen.isEnabled()) return wiiAuthFaceLockScreen;
        return null;
    }

    public void tryShowDialogOnForcedToEnable(Context context){
        // Only the fingerprint lock takes part in forced enabling, and only when the build flag is
        // set.
        if(ATCompileUtil.ATMySelf.isForcedToEnableFingerprint)
            fingerprintLockScreen.tryShowDialogOnForcedToEnable(context);
    }
}
