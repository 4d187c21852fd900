package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ISettingApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face lock screen: asks the face verification module for the user's face until it is
 * recognised, or the user logs out. Opened as a check (ISettingApi.makeFaceLockIntent), it hands
 * its result back to the caller.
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
        JSONObject body = new JSONObject();
        try {
            body.put(IFaceVerifyApi.DO_SERVER_FACE_VERIFY, getIntent().getBooleanExtra(IFaceVerifyApi.DO_SERVER_FACE_VERIFY, false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ModuleApiManager.getFaceVerifyApi().getFaceData(getActivity(), IFaceVerifyApi.UseFor.Security, body,
                new Method.Action2<Activity, JSONObject>() {
                    @Override
                    public void invoke(Activity activity, JSONObject data) {
                        CMBaseApplication.setNeedStartScreenLock(false);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }, new Method.Action2<Integer, String>() {
                    @Override
                    public void invoke(Integer code, String message) {
                        // a check that ends on the face's failure tells its caller so (LockValidator)
                        if (getIntent().getBooleanExtra(ISettingApi.INTENT_KEY_FINISH_ON_RESPOND_WHEN_FACE, false)) {
                            setResult(Activity.RESULT_CANCELED, new Intent().putExtra("finishOnRespond", true));
                            finish();
                            return;
                        }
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

    /** Back leaves only a check (canBack), not the lock of the app. */
    @Override
    public boolean onBackPressedIntercept() {
        return !getIntent().getBooleanExtra("canBack", false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        unableTipView = (TextView) findViewById(R.id.unable_tip_view);
        logoutView = findViewById(R.id.logout_view);
    }

    /** Logging out turns this lock off. */
    protected void turnOff() {
        ModuleApiManager.getSettingApi().setEnableFaceLock(getContext(), false);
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
                turnOff();
                CMBaseApplication.setNeedStartScreenLock(false);
                ModuleApiManager.getAuthApi().logout();
                finish();
            }
        });
    }
}
