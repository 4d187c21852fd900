/*
 * Locks the app behind a fingerprint prompt. On each resume it checks whether the fingerprint lock
 * can run, then either starts listening on the sensor or shows a reason in unableTipView. A match
 * clears the need-screen-lock flag and closes the screen. Listening is cancelled on pause through
 * the shared cancellationSignal, and a lockout error schedules a new attempt after five seconds on
 * the application UI handler. Logging out instead turns the fingerprint lock setting off, clears
 * the flag and ends the session.
 */
package com.quaviro.sled.fragment;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.lockscreen.FingerprintLockScreen;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.UITools;
import com.jesusm.kfingerprintmanager.base.hardware.FingerprintHardware;
import com.jesusm.kfingerprintmanager.utils.CompatUtils;

public class FingerprintLockScreenFragment extends CMBaseFragment {
    protected FingerprintHardware fingerprintHardware;
    protected TextView unableTipView;
    protected View logoutView;
    protected CancellationSignal cancellationSignal;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fingerprint_lock_screen_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fingerprintHardware = new FingerprintHardware(getContext(), new FingerprintHardware.SystemFingerprintManager(getContext(),
                FingerprintManagerCompat.from(getContext())), new CompatUtils());
    }

    @Override
    public void onResume() {
        super.onResume();
        try
        {
            // Any Throwable from this check or from the hardware query lands in the catch below
            // and is shown as text, with a fixed fallback passed to formatMessage.
            FingerprintLockScreen.checkFingerprintEnable();
            if(fingerprintHardware.isFingerprintAuthAvailable()) {
                authenticate();
            }else {
                unableTipView.setVisibility(View.VISIBLE);
                unableTipView.setText("无法使用指纹解锁");
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
            unableTipView.setVisibility(View.VISIBLE);
            unableTipView.setText(CustomException.formatMessage(e, "未知错误"));
        }
    }

    /**
     * Kept as one field instance so that removeCallbacks can cancel a queued retry before a new
     * one is posted.
     */
    protected Runnable retryAuthenticateRunnable = new Runnable()
    {
        @Override
        public void run() {
            authenticate();
        }
    };

    protected void authenticate()
    {
        unableTipView.setVisibility(View.INVISIBLE);
        // A fresh signal is made for each attempt, and onPause cancels whichever signal was
        // created last.
        cancellationSignal = new CancellationSignal();
        fingerprintHardware.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString)
            {
                // Only the lockout error is handled; other error codes leave the view unchanged
                // and start no retry.
                if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) { //请稍后重试
                    unableTipView.setVisibility(View.VISIBLE);
                    unableTipView.setText(errString);
                    //5秒后重试
                    BaseApplication.uiHandler.removeCallbacks(retryAuthenticateRunnable);
                    BaseApplication.uiHandler.postDelayed(retryAuthenticateRunnable, 5000);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // Cleared before finish so the lock screen is not requested again right away.
                CMBaseApplication.setNeedStartScreenLock(false);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                unableTipView.setVisibility(View.VISIBLE);
                unableTipView.setText(UITools.getString(R.string.fingerprints_not_match_please_retry));
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until the first authenticate call, for example when the hardware was reported
        // unavailable.
        if(cancellationSignal != null){
            cancellationSignal.cancel();
        }
    }

    @Override
    public boolean onBackPressedIntercept() {
        return true;
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        unableTipView = (TextView) findViewById(R.id.unable_tip_view);
        logoutView = findViewById(R.id.logout_view);
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();
        logoutView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Order: the setting is turned off, the flag is cleared, the user is logged out,
                // and then the screen closes.
                ModuleApiManager.getSettingApi().setEnableFingerprintLock(getContext(), false);
                CMBaseApplication.setNeedStartScreenLock(false);
                ModuleApiManager.getAuthApi().logout();
                finish();
            }
        });
    }
}
