package com.quaviro.sled.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;

import org.json.JSONObject;

/**
 * Face lock screen: asks the face verification module for the user's face until it is
 * recognised, or the user logs out.
 */
public class FaceLockScreenFragment extends CMBaseFragment {
    protected TextView unableTipView;
    protected View logoutView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fingerprint_lock_screen_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        verify();
    }

    protected void verify() {
        ModuleApiManager.getFaceVerifyApi().getFaceData(getActivity(), IFaceVerifyApi.UseFor.Security, new JSONObject(),
                new Method.Action2<Activity, JSONObject>() {
                    @Override
                    public void invoke(Activity activity, JSONObject data) {
                        CMBaseApplication.setNeedStartScreenLock(false);
                        finish();
                    }
                }, new Method.Action2<Integer, String>() {
                    @Override
                    public void invoke(Integer code, String message) {
                        unableTipView.setVisibility(View.VISIBLE);
                        unableTipView.setText(message);
                    }
                }, new Method.Action() {
                    @Override
                    public void invoke() {
                        unableTipView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public boolean onBackPressedIntercept() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        unableTipView = (TextView) findViewById(R.id.unable_tip_view);
        logoutView = findViewById(R.id.logout_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        unableTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleApiManager.getSettingApi().setEnableFaceLock(getContext(), false);
                CMBaseApplication.setNeedStartScreenLock(false);
                ModuleApiManager.getAuthApi().logout();
                finish();
            }
        });
    }
}
