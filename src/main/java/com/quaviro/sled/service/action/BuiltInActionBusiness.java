/*
 * Runs a QR scan and routes the scanned text. scanQRCodeCore starts the scanner for a result.
 * Depending on isHandleResult and onlyHandleLogin, it hands the raw code back, dispatches it as
 * action text, performs a QR login, or opens an http(s) code as an OpenUrl action. The three
 * callbacks report success, cancellation and exceptions.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.google.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.Properties;

public class BuiltInActionBusiness {

    public static void scanQRCodeCore(final CMBaseActivity context
            , final boolean isHandleResult
            , final boolean onlyHandleLogin
            , final Properties params, final Object extra
            , final Method.Action1<String> successCallback
            , final Method.Action1<String> failCallback
            , final Method.Action1<String> exceptionCallback) {
        try {
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");
            // The scan area is a 200dp square, converted to pixels for the screen density.
            int size = UnitConverter.dip2px(context, 200.0F);
            intent.putExtra("SCAN_HEIGHT", size);
            intent.putExtra("SCAN_WIDTH", size);
            context.startActivityForResult(intent, context.new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    try {
                        // Only RESULT_CANCELED counts as cancel. Any other result reads the data
                        // intent, and a null intent ends in exceptionCallback.
                        if (resultCode == Activity.RESULT_CANCELED) {
                            if (failCallback != null)
                                failCallback.invoke("cancel");
                            return;
                        }
                        final String code = data.getStringExtra("result");
                        if (TextUtils.isEmpty(code)) {
                            if (successCallback != null)
                                successCallback.invoke("");
                            return;
                        }

                        if (!isHandleResult) {
                            if (successCallback != null)
                                successCallback.invoke(code);
                            return;
                        }

                        // With onlyHandleLogin set, codes other than the login link are returned
                        // untouched, so only the login link goes on to be handled. Prefixes are
                        // compared in lower case.
                        if (onlyHandleLogin) {
                            if (!code.toLowerCase().startsWith("link://cgi-bin/login/qrcode")) {
                                if (successCallback != null)
                                    successCallback.invoke(code);
                                return;
                            }
                        }
                        if (!code.toLowerCase().startsWith("http://") && !code.toLowerCase().startsWith("https://")) {
                            // Action text is dispatched with a copy of params as defaults, so
                            // params must be non-null here. For a login link, its key URL
                            // parameter goes to loginByQcode. Anything else is returned as the raw
                            // code.
                            if (ActionInvokerManager.isAction(code)) {
                                ActionInvokerManager.invoke(context, code, new HashMap(params), extra, null);
                            } else if (code.toLowerCase().startsWith("link://cgi-bin/login/qrcode")) {
                                String key = RequestContext.getUrlParams(code).get("key");
                                ModuleApiManager.getAuthApi().loginByQcode(context, key);
                            } else {
                                if (successCallback != null)
                                    successCallback.invoke(code);
                            }
                        } else {
                            String actionParams = "[OpenUrl]\n" +
                                    "url=" + code;
                            ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (exceptionCallback != null)
                            exceptionCallback.invoke(e.toString());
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
