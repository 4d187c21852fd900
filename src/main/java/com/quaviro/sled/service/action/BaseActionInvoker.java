/*
 * Base for every invoker created by ActionInvokerManager. It holds the action name, parameters,
 * extra and bound ServiceModel set by init, and runs the subclass's invoke only after
 * LockValidator reports success. tryInvoke builds the validator from the verifyType parameters,
 * wires the success, cancel and fail callbacks, and starts verification. Subclasses implement
 * invoke and may store a value through setInvokeResult.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;

import bingo.lightapp.ICallback;

import com.quaviro.sled.lockscreen.LockValidator;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActionInvoker {
    protected Context context;
    protected Properties params;
    protected String actionName;
    protected Object extra;
    protected ServiceModel bindServiceModel;
    //用于存储invoker中的执行结果
    public Object invokeResult;

    public BaseActionInvoker(Context context) {
        this.context = context;
    }

    public void init(String actionName, Properties params, Object extra, ServiceModel serviceModel) {
        this.actionName = actionName;
        this.params = params;
        this.extra = extra;
        this.bindServiceModel = serviceModel;
    }

    protected void setInvokeResult(Object value) {
        this.invokeResult = value;
    }

    public void tryInvoke() throws Exception{
        String verifyType = params.getProperty("verifyType");
        // needVerify=1 replaces any verifyType with gesture. Only the exact string 1 turns it on,
        // and a missing key counts as 0.
        boolean needVerify = params.getProperty("needVerify", "0").equals("1");
        if(needVerify) {
            verifyType = "gesture";
        }
        boolean finishOnRespondWhenFace = "1".equals(params.getProperty("verifyType.finishOnRespond"));
        LockValidator lockValidator = new LockValidator(context, verifyType);
        lockValidator.setFinishOnRespondWhenFace(finishOnRespondWhenFace);
        lockValidator.setSuccessCallback(new Method.ActionE() {
            @Override
            public void invoke() throws Exception {
                BaseActionInvoker.this.invoke();
            }
        });
        lockValidator.setCancelCallback(new Method.ActionE() {
            @Override
            public void invoke() throws Exception {
                // On cancel, a script callback passed as extra receives {"verifyPassed":false}.
                // Other extras get no notice of the cancel.
                if(BaseActionInvoker.this.extra instanceof ICallback)
                {
                    try{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("verifyPassed", false);
                        ((ICallback) BaseActionInvoker.this.extra).success(jsonObject);
                    }catch (JSONException e){
                        ((ICallback) BaseActionInvoker.this.extra).error("");
                        e.printStackTrace();
                    }
                }
            }
        });
        lockValidator.setFailOnRespondCallback(new Method.ActionE() {
            @Override
            public void invoke() throws Exception {
                String verifyFailAction = BaseActionInvoker.this.params.getProperty("verifyFailAction");
                if (!TextUtils.isEmpty(verifyFailAction)) {
                    try{
                        HashMap<String, String> params = new HashMap<>();
                        params.put("takeScreenShot", "0");
                        // Both real tabs and the two-character sequence backslash-t become
                        // newlines, so a one-line parameter can carry multi-line action text:
                        // "[OpenUrl]\turl=x" becomes "[OpenUrl]" and "url=x" on separate lines.
                        // The local map named params, not the field, supplies takeScreenShot=0 as
                        // a default.
                        verifyFailAction = verifyFailAction.replace("\t", "\n").replace("\\t", "\n");
                        ModuleApiManager.getDiscoveryApi().invoke(BaseActionInvoker.this.context, verifyFailAction, params);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            }
        });
        lockValidator.verify();
    }
    public abstract void invoke() throws Exception;
}
