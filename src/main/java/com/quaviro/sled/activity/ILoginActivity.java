/*
 * Callbacks a login screen implements: going to the main or a named activity, syncing data for an
 * image domain, and handling login success and face-login errors or cancels.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Context;

import com.quaviro.sled.model.DUserModel;

public interface ILoginActivity {

    void goMainActivity(Context context);
    void startNewActivity(Activity activity, String activityClassName);
    void syncData(String imgDomain);
    void onLoginSuccess(Activity activity, DUserModel user);
    void onFaceLoginError(Activity activity, Throwable error);
    void onFaceLoginCancel(Activity activity);
}
