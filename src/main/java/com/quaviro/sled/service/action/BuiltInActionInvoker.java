package com.quaviro.sled.service.action;

import android.content.Context;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.exception.ActionUnsupportedException;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.speechassistant.SpeechAssistantFragment;
import com.quaviro.sled.util.UITools;

import java.util.HashMap;

/**
 * [OpenBuiltIn] key=…: opens one of the app's own screens. ScanCode scans a code and runs what it
 * holds; OpenApp opens a light app (appCode, eCode, appUrl); DcApp the app market; AppDesktop the
 * app desktop; ClearApp the installed apps to clear; SpeechAssistant the speech assistant.
 */
public class BuiltInActionInvoker extends BaseActionInvoker {

    public BuiltInActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        String key = params.getProperty("key", "").trim();
        switch (key) {
            case "ScanCode":
                BuiltInActionBusiness.scanQRCodeCore((CMBaseActivity) context, true, false, params, extra, null, null, null);
                break;
            case "OpenApp":
                OpenAppActionInvoker openApp = new OpenAppActionInvoker(context);
                openApp.init("OpenApp", params, extra, bindServiceModel);
                openApp.invoke();
                break;
            case "SpeechAssistant":
                context.startActivity(NormalFragmentActivity.makeIntent(context, SpeechAssistantFragment.class));
                break;
            case "DcApp":
                ModuleApiManager.getAppApi().startAppMarketActivity(context);
                break;
            case "AppDesktop":
                ModuleApiManager.getAppApi().startDesktopActivity(context);
                break;
            case "ClearApp":
                ModuleApiManager.getAppApi().gotoClearApp(context);
                break;
            default:
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.action_unsupport_update_to_open), Toast.LENGTH_SHORT);
                throw new ActionUnsupportedException("OpenBuiltIn key not supported: " + key);
        }
    }
}
