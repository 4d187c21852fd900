/*
 * Runs one identity check, chosen by a type string, before letting an action continue. Callbacks
 * and options are set through the setters first. verify then either calls the success callback at
 * once or launches a check activity through the hosting BaseActivity. The result action built here
 * maps the returned result code onto the success, cancel or fail-on-respond callback.
 */
package com.quaviro.sled.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;

import java.util.Objects;

public class LockValidator {

    protected Context context;
    protected String verifyType;
    protected BaseActivity baseActivity;
    protected Method.ActionE successCallback;
    protected Method.ActionE cancelCallback;
    /**
     * Copied into the face and face-capture intents as an extra; the gesture check does not send
     * it.
     */
    protected boolean finishOnRespondWhenFace;
    protected Method.ActionE failOnRespondCallback;

    public LockValidator(final Context context, String verifyType) {
        this.context = context;
        this.verifyType = verifyType;
    }

    public void verify() throws Exception{
        // Without a BaseActivity there is no way to receive an activity result, so verification is
        // skipped and success is reported directly.
        if(!(context instanceof BaseActivity)) {
            successCallback.invoke();
            return;
        }

        this.baseActivity = (BaseActivity) context;
        // The recognised types are gesture, face and face_capture; any other value, null included,
        // counts as success.
        if("gesture".equals(verifyType)){
            String title = null;
            String lockScreenPwd = ModuleApiManager.getSettingApi().getLockScreenPwd(baseActivity);
            // A stored gesture password selects the check-password title; otherwise the
            // set-password title is used.
            if(lockScreenPwd != null)
                title = UITools.getLocaleTextResource(R.string.check_gestures_pwd);
            else
                title = UITools.getLocaleTextResource(R.string.set_gestures_pwd);
            new CommonDialog(baseActivity).showCommonDialog(UITools.getLocaleTextResource(R.string.security_hint), false, title, "", new Method.Action1<String>() {

                @Override
                public void invoke(String arg1) {
                    // The dialog's string argument is ignored, and confirming just starts the
                    // gesture check.
                    checkGestureLock();
                }
            });
        }else if("face".equals(verifyType)){
            checkFaceLock();
        }else if("face_capture".equals(verifyType)){
            checkFaceCaptureLock();
        }else {
            successCallback.invoke();
        }
    }

    protected BaseActivity.ActivityResultAction createActivityResultAction(){
        // requireNonNull fails fast if this runs before verify has stored the activity.
        return Objects.requireNonNull(baseActivity).new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent resultData) {
                try{
                    // Any non-OK code counts as a failure. The result's finishOnRespond extra,
                    // treated as false when absent or when there is no data, decides between the
                    // fail-on-respond and cancel callbacks. A null callback on the chosen branch
                    // is skipped, and anything a callback throws is logged.
                    if (resultCode == Activity.RESULT_OK) {
                        if(successCallback != null)
                            successCallback.invoke();
                    }else{
                        if(resultData != null && resultData.getBooleanExtra("finishOnRespond", false)){
                            if(failOnRespondCallback != null)
                                failOnRespondCallback.invoke();
                        } else{
                            if(cancelCallback != null)
                                cancelCallback.invoke();
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        };
    }

    protected void checkGestureLock() {
        Intent intent = ModuleApiManager.getSettingApi().makeCheckLockScreenIntent(baseActivity, true);
        baseActivity.startActivityForResult(intent, createActivityResultAction());
    }

    protected void checkFaceLock() {
        Intent intent = ModuleApiManager.getSettingApi().makeFaceLockIntent(baseActivity, true);
        intent.putExtra("finishOnRespondWhenFace", finishOnRespondWhenFace);
        baseActivity.startActivityForResult(intent, createActivityResultAction());
    }

    protected void checkFaceCaptureLock(){
        Intent intent = ModuleApiManager.getSettingApi().makeFaceCaptureLockIntent(baseActivity);
        intent.putExtra("finishOnRespondWhenFace", finishOnRespondWhenFace);
        baseActivity.startActivityForResult(intent, createActivityResultAction());
    }

    /**
     * Should be set before verify, because the non-activity and unknown-type paths invoke it
     * directly.
     */
    public void setSuccessCallback(Method.ActionE successCallback) {
        this.successCallback = successCallback;
    }

    public void setCancelCallback(Method.ActionE cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void setFinishOnRespondWhenFace(boolean finishOnRespondWhenFace) {
        this.finishOnRespondWhenFace = finishOnRespondWhenFace;
    }

    public Method.ActionE getFailOnRespondCallback() {
        return failOnRespondCallback;
    }

    public void setFailOnRespondCallback(Method.ActionE failOnRespondCallback) {
        this.failOnRespondCallback = failOnRespondCallback;
    }
}
