/*
 * Runs a QR scan through the zxing CaptureActivity and routes the scanned text. With
 * isHandleResult false, the raw text goes to successCallback. Otherwise web URLs open through the
 * discovery API, registered action strings go to ActionInvokerManager, QR login links go to
 * loginByQcode, and any other text goes to successCallback. A cancel or empty result goes to
 * failCallback and exceptions go to exceptionCallback; each callback may be null.
 */
package com.quaviro.sled.module;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.google.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;

public class BuiltInActionBusiness {

    public static void scanQRCodeCore(final CMBaseActivity activity, boolean isHandleResult, Properties actionParams, Object serviceMessage, Method.Action1<String> successCallback, Method.Action1<String> failCallback, Method.Action1<String> exceptionCallback)
    {
        try {
            Intent intent = new Intent(activity, CaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");

            // The scan window is a 200dp square, converted to pixels for this device.
            int size = UnitConverter.dip2px(activity, 200);
            intent.putExtra("SCAN_HEIGHT", size);
            intent.putExtra("SCAN_WIDTH", size);
            activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    try {
                        // A result code of 0 equals Activity.RESULT_CANCELED and is reported as
                        // cancel.
                        if (resultCode == 0) {
                            if (failCallback != null)
                                failCallback.invoke("cancel");
                            return;
                        }
                        String result = data.getStringExtra("result");
                        if (TextUtils.isEmpty(result)) {
                            if(failCallback != null)
                                failCallback.invoke(UITools.getLocaleTextResource(R.string.scan_nothing));
                            return;
                        }

                        if(!isHandleResult) {
                            if(successCallback != null)
                                successCallback.invoke(result);
                            return;
                        }

                        if (result.toLowerCase().startsWith("http://") || result.toLowerCase().startsWith("https://")) {
                            // Builds an action string with section OpenUrl and key url for the
                            // discovery API.
                            String actionParams = "[OpenUrl]\nurl=" + result;
                            ModuleApiManager.getDiscoveryApi().invoke(activity, actionParams, null);
                            return;
                        }

                        if (ActionInvokerManager.isAction(result)) {
                            ActionInvokerManager.invoke(activity, result, new HashMap(actionParams), serviceMessage, null);
                            return;
                        }
                        // QR login links carry the session key in their key query parameter.
                        if(result.toLowerCase().startsWith("link://cgi-bin/login/qrcode")){
                            String key = RequestContext.getUrlParams(result).get("key");
                            ModuleApiManager.getAuthApi().loginByQcode(activity,key);
                            return;
                        }
                        if(successCallback != null)
                            successCallback.invoke(result);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (exceptionCallback != null)
                            exceptionCallback.invoke(ex.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (exceptionCallback != null)
                exceptionCallback.invoke(e.toString());
        }
    }




}
