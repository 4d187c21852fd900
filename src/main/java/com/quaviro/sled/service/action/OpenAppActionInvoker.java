/*
 * Starts the app described by the action parameters through the app module. All parameters are
 * copied into a string map and packed, with two flags and an optional DownloadListener from extra,
 * into a StartAppParamsContext. If a bound service model is present, its id, name and icon tie the
 * app to a task affinity. The start can be gated first by a VPN connection and then by face
 * verification.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;

import com.quaviro.sled.download.DownloadListener;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpenAppActionInvoker extends BaseActionInvoker {

    public OpenAppActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() {
        String eCode = params.getProperty("eCode");
        String appCode = params.getProperty("appCode");
        String appUrl = params.getProperty("appUrl");
        final HashMap<String, String> appParam = new HashMap<String, String>();
        // Every parameter, including eCode, appCode and the control flags, is forwarded to the app
        // as a string.
        for (Map.Entry<Object, Object> entry : params.entrySet())
            appParam.put(entry.getKey().toString(), entry.getValue().toString());
        // Both flags default to true; only the exact value "0" turns either one off.
        boolean withProgressDialog = !"0".equals(params.getProperty("withProgressDialog"));
        boolean takeScreenShot = !"0".equals(params.getProperty("takeScreenShot"));
        DownloadListener listener = extra instanceof DownloadListener ? (DownloadListener) extra : null;

        final IAppApi.StartAppParamsContext startAppParamsContext = new IAppApi.StartAppParamsContext();
        startAppParamsContext.seteCode(eCode);
        startAppParamsContext.setAppCode(appCode);
        startAppParamsContext.setAppUrl(appUrl);
        startAppParamsContext.setParam(appParam);
        startAppParamsContext.setTakeScreenShot(takeScreenShot);
        startAppParamsContext.setWithProgressDialog(withProgressDialog);
        startAppParamsContext.setListener(listener);

        // A bound service turns task affinity on by default, keyed by the service id.
        if(bindServiceModel != null) {
            startAppParamsContext.setTaskAffinityId(bindServiceModel.getId());
            startAppParamsContext.setAppTitle(bindServiceModel.getName());
            startAppParamsContext.setAppIconUri(HttpRequestClient.getFileUrl(bindServiceModel.getIcon()));
            startAppParamsContext.setRunOnTaskAffinity(true);
        }
        // An explicit isRunOnTaskAffinity parameter overrides that default: "1" turns it on and
        // any other value turns it off.
        if(appParam.containsKey("isRunOnTaskAffinity"))
            startAppParamsContext.setRunOnTaskAffinity("1".equals(appParam.get("isRunOnTaskAffinity")));
        // A VPN is required only when connectVPN is exactly "1".
        final boolean isCheckVPn = params.containsKey("connectVPN") && "1".equals(params.getProperty("connectVPN", "0"));
        final String securityMode = params.containsKey("security") ? params.getProperty("security") : "";
        // 启动应用
        Method.Action1<JSONObject> startAction = new Method.Action1<JSONObject>() {
            @Override
            public void invoke(JSONObject obj) {

                // 是否需要刷脸验证
                if ("face".equals(securityMode) && context instanceof Activity) {
                    ModuleApiManager.getFaceVerifyApi().getFaceData((Activity) context, IFaceVerifyApi.UseFor.Security, null, new Method.Action2<Activity, JSONObject>() {
                        @Override
                        public void invoke(Activity activity, JSONObject data) {
                            ModuleApiManager.getAppApi().startApp(context, startAppParamsContext);
                        }
                    }, null, null);
                }
                else {
                    ModuleApiManager.getAppApi().startApp(context, startAppParamsContext);
                }
            }
        };
        if (isCheckVPn) {
            // startAction is handed to connectVpn instead of being run here.
            ModuleApiManager.getVpnClientApi().connectVpn(isCheckVPn, context, startAction);
        } else {
            startAction.invoke(null);
        }
    }

    /**
     * Overrides the base tryInvoke to call invoke directly.
     */
    @Override
    public void tryInvoke() throws Exception {
        invoke();
    }
}
