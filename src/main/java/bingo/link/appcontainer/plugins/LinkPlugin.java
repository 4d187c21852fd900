/*
 * Exposes native device and app features to a script-side plugin channel under the plugin code
 * "link". Each @NativeMethod receives a parameter map and an ICallbackContext, and answers by
 * calling success or error on that context. Several methods only forward to module APIs
 * (discovery, contact, disk) or to static state in TabActivity; others build their own results,
 * such as the Wi-Fi list that is gathered after a location permission grant. The selector methods
 * register an activity-result intercept before starting the selector, so its result can be turned
 * into a map for the callback. The navigation methods build a URI for an external map app and
 * report an error when it cannot be started.
 */
package bingo.link.appcontainer.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.SafeClient.SimpleSafeClientCheckListener;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.IPAddressUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.utils.MapUtil;
import com.quaviro.utils.exception.PromptException;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LinkPlugin extends PluginHandlerAbstract{
    public final static String PLUGIN_CODE = "link";

    /**
     * The base class keeps the channel; every method later takes its context and activity from it.
     */
    public LinkPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    @NativeMethod
    public void invokeAction(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        // The action string is passed unchanged, possibly null, to the discovery module, with null
        // as the third argument.
        String action = (String) paramsMap.get("action");

        ModuleApiManager.getDiscoveryApi().invoke(nativePluginChannel.getContext(), action, null);
    }

    @NativeMethod
    public void updateTabBadge(String tabId, ICallbackContext callbackContext) throws Throwable {
        // Delegates to TabActivity's static badge update for the tab with this id.
        TabActivity.updateTabBadge(tabId);
    }

    @NativeMethod
    public void loadServerConfig(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        // The remote load runs on the io scheduler so the calling thread is not blocked. The
        // callback is answered from inside the subscribe body: success after loadRemote returns,
        // error if it throws.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                try {
                    ServerConfigManager.loadRemote();
                    callbackContext.success();
                    e.onComplete();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();

                    // On failure the stack trace is printed and the script side gets an error with
                    // no message.
                    callbackContext.error();
                    e.onError(throwable);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @NativeMethod
    public void addAnalysisLog(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        // All seven fields are cast to String, so a non-String value throws ClassCastException;
        // missing keys pass null on to EventLogHelper.
        String moduleCategory = (String)paramsMap.get("moduleCategory");
        String moduleName = (String)paramsMap.get("moduleName");
        String eventType = (String)paramsMap.get("eventType");
        String eventEntry = (String)paramsMap.get("eventEntry");
        String eventParams = (String)paramsMap.get("eventParams");
        String targetId = (String)paramsMap.get("targetId");
        String targetName = (String)paramsMap.get("targetName");

        EventLogHelper.onEvent(moduleCategory, moduleName, eventType, eventEntry, eventParams
                , targetId, targetName);

        // Success is sent as soon as EventLogHelper.onEvent returns.
        callbackContext.success();
    }

    @NativeMethod
    public void checkSecurityWithSafeClient(Map paramsMap, final ICallbackContext callbackContext) throws Throwable {
        // When the map has no securityType, ATCompileUtil.ATGlobal.LINK_SAFE_LEVEL is passed as
        // the default.
        Integer securityType = Util.getMapValue(paramsMap, "securityType", ATCompileUtil.ATGlobal.LINK_SAFE_LEVEL);
        // The check is asynchronous: the listener, built on the current activity, reports back
        // later through onReady and onResult.
        SafeClientManager.getSafeClient().checkEnable(securityType, AppGlobal.packageName, new SimpleSafeClientCheckListener(getActivity()){
            @Override
            public void onReady(boolean isReady, int version, String operation) throws RemoteException {
                super.onReady(isReady, version, operation);
                // Readiness alone decides the answer: true sends success, false sends error.
                if(isReady)
                    callbackContext.success();
                else
                    callbackContext.error();
            }

            @Override
            public void onResult(boolean isNormal, int requestCode, String message) throws RemoteException {
                super.onResult(isNormal, requestCode, message);
                // isNormal decides the answer the same way; requestCode and message are only
                // handed to the base class.
                if(isNormal)
                    callbackContext.success();
                else
                    callbackContext.error();
            }


            // This override and onProgressUpdate only call the base class and send nothing through
            // the callback.
            @Override
            public void onStartConnect() throws RemoteException {
                super.onStartConnect();
            }

            @Override
            public void onProgressUpdate() throws RemoteException {
                super.onProgressUpdate();
            }
        });
    }

    @NativeMethod
    public void getWifiList(Map paramsMap, final ICallbackContext callbackContext) throws Throwable {
        // The Wi-Fi work runs only after ACCESS_FINE_LOCATION is granted. If the permission is
        // refused, the not-granted callback sends a plain error.
        new PermissionDetector(getActivity()).setSuccessCallback(new Method.Action() {
            @Override
            public void invoke() {
                // One error payload, errorCode 0 with a fixed message, serves both the
                // missing-manager case and the Wi-Fi-off case.
                JSONObject errorObj = new JSONObject();

                try {
                    errorObj.put("errorCode", 0);
                    errorObj.put("errorMsg", "Wifi is not available");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The manager is taken from the application context rather than from the activity.
                WifiManager wifiMgr = (WifiManager)getActivity().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                if(wifiMgr == null){
                    callbackContext.error(errorObj.toString());
                    return;
                }

                if(!wifiMgr.isWifiEnabled()){
                    callbackContext.error(errorObj.toString());
                    return;
                }

                WifiInfo connectionInfo = wifiMgr.getConnectionInfo();

                JsonObject result = new JsonObject();
                JsonObject connectionInfoObj = new JsonObject();
                // Connection details are filled only when the supplicant state is COMPLETED.
                // Otherwise connectionInfo is sent as an empty object, so readers must allow for
                // missing keys.
                if(connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    connectionInfoObj.addProperty("ssid", connectionInfo.getSSID());
                    connectionInfoObj.addProperty("bssid", connectionInfo.getBSSID());
                    connectionInfoObj.addProperty("rssi", connectionInfo.getRssi());
                    // IPAddressUtil.intToIp turns the int address from WifiInfo into text.
                    connectionInfoObj.addProperty("ipAddress", IPAddressUtil.intToIp(connectionInfo.getIpAddress()));
                    connectionInfoObj.addProperty("networkId", connectionInfo.getNetworkId());
                }

                result.add("connectionInfo", connectionInfoObj);

                // startScan only requests a scan. getScanResults returns whatever the system holds
                // at this moment, so the list can come from an earlier scan.
                wifiMgr.startScan();
                List<ScanResult> scanResults = wifiMgr.getScanResults();
                // A null result is replaced by an empty list, so wifiList is always sent as a JSON
                // array.
                if(scanResults == null)
                    scanResults = new ArrayList<ScanResult>();

                JsonArray wifiList = new JsonArray();

                for(ScanResult r : scanResults) {
                    JsonObject wifiInfo = new JsonObject();
                    wifiInfo.addProperty("ssid", r.SSID);
                    wifiInfo.addProperty("bssid", r.BSSID);
                    // ScanResult.level is the signal level in dBm, sent under the same rssi key
                    // used for the connected network.
                    wifiInfo.addProperty("rssi", r.level);

                    wifiList.add(wifiInfo);
                }

                result.add("wifiList", wifiList);

                // The reply is one JSON string with a connectionInfo key and a wifiList key.
                callbackContext.success(result.toString());
            }
        })
        .setNotGrantedPermissionsCallback(new Method.Action1<List<String>>() {
            @Override
            public void invoke(List<String> obj) {
                callbackContext.error();
            }
        })
        .requestEach(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @NativeMethod
    public void setScreenOrientation(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        // Any type other than portrait, landscape or auto, null included, throws PromptException
        // before the orientation changes, so no success is sent.
        String type = (String)paramsMap.get("type");

        int requestedOrientation;

        if("portrait".equals(type)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }else if("landscape".equals(type)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }else if("auto".equals(type)) {
            // UNSPECIFIED leaves the choice of orientation to the system.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }else
            throw new PromptException("unkonw type!");

        nativePluginChannel.getActivity().setRequestedOrientation(requestedOrientation);

        callbackContext.success();
    }

    @NativeMethod
    public void startOrganUserSingleSelector(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        // Both lists are optional. When present they are copied into new ArrayLists of String;
        // when absent, the matching setter is not called.
        String title = (String)paramsMap.get("title");
        String orgId = (String)paramsMap.get("orgId");
        List userIgnoreArray = (List)paramsMap.get("userIgnoreList");
        List userFixSelectedArray = (List)paramsMap.get("userFixSelectedList");

        IContactApi.SelectorParamContext selectorParamContext = new IContactApi.SelectorParamContext();
        selectorParamContext.setTitle(title);
        if(userIgnoreArray != null)
            selectorParamContext.setUserIgnoreList(new ArrayList<String>(userIgnoreArray));
        if(userFixSelectedArray != null)
            selectorParamContext.setUserFixSelectedList(new ArrayList<String>(userFixSelectedArray));

        // The contact module builds the selector intent; orgId is passed as given, even when null.
        Intent intent = ModuleApiManager.getContactApi().makeContactOrganUserSingleSelectorIntent(getContext(), orgId, selectorParamContext, null);

        // The intercept is registered before the activity starts so that the result is caught. A
        // result code other than RESULT_OK, or a null data intent, gives error. Otherwise the id
        // and name extras go back as a map; reqCode is not read.
        this.addActivityResultIntercept( (int reqCode, int resCode, Intent resIntent)->{
            if(resCode != Activity.RESULT_OK || resIntent == null){
                callbackContext.error();
                return;
            }
            String id = resIntent.getStringExtra("id");
            String name = resIntent.getStringExtra("name");

            Map result = new HashMap();
            result.put("id", id);
            result.put("name", name);

            callbackContext.success(result);
        });

        // Request code 0 is used; the intercept does not check it.
        nativePluginChannel.getActivity().startActivityForResult(intent, 0);
    }

    @NativeMethod
    public void startOrganUserMultiSelector(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        String title = (String)paramsMap.get("title");
        String orgId = (String)paramsMap.get("orgId");
        List userIgnoreArray = (List)paramsMap.get("userIgnoreList");
        List userFixSelectedArray = (List)paramsMap.get("userFixSelectedList");

        IContactApi.SelectorParamContext selectorParamContext = new IContactApi.SelectorParamContext();
        selectorParamContext.setTitle(title);
        if(userIgnoreArray != null)
            selectorParamContext.setUserIgnoreList(new ArrayList<String>(userIgnoreArray));
        if(userFixSelectedArray != null)
            selectorParamContext.setUserFixSelectedList(new ArrayList<String>(userFixSelectedArray));

        Intent intent = ModuleApiManager.getContactApi().makeContactOrganUserMulitSelectorIntent(getContext(), orgId, selectorParamContext, null);

        // Unlike the single selector, resCode is not checked here: any non-null intent that
        // carries a user list counts as a result.
        this.addActivityResultIntercept( (int reqCode, int resCode, Intent resIntent)->{

            Map result = new HashMap();

            List<Map> userMapList = new ArrayList<Map>();
            if(resIntent == null){
                callbackContext.error();
                return;
            }
            // The user extra is cast to a List of SelectorModel. Each entry becomes a map, so two
            // picks give {user: [{userId, name}, {userId, name}]}.
            List<SelectorModel> userList = (List<SelectorModel>)resIntent.getSerializableExtra("user");
            if(userList == null){
                callbackContext.error();
                return;
            }
            for(SelectorModel selectorModel : userList){
                Map userMap = new HashMap();
                userMap.put("userId", selectorModel.getId());
                userMap.put("name", selectorModel.getName());

                userMapList.add(userMap);
            }

            result.put("user", userMapList);

            callbackContext.success(result);
        });

        nativePluginChannel.getActivity().startActivityForResult(intent, 0);
    }

    @NativeMethod
    public void startSharedDirectory(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        // JsonParse.processObject converts model, and the result is cast to JSONObject; if it is
        // not one, the cast throws ClassCastException. Gson then reads its text into
        // DiskShareModel.
        JSONObject modelJosnObj = (JSONObject)JsonParse.processObject(paramsMap.get("model"));
        DiskShareModel model = GsonFactory.getGson().fromJson(modelJosnObj.toString(), DiskShareModel.class);

        Intent intent = ModuleApiManager.getDisk2Api().makeSharedFileListIntent(getContext(), model);

        // Success is sent right after the activity is launched, not when that activity finishes.
        getContext().startActivity(intent);
        callbackContext.success();
    }

    @NativeMethod(uiThread = true)
    public void setTabVisiable(Map paramsMap, ICallbackContext callbackContext)throws Throwable {
        // isVisible defaults to false when absent, so a call without it passes false to
        // setTabVisibility. The call does nothing while TabActivity has no current instance.
        boolean isVisiable = (boolean) MapUtil.getOrDefault(paramsMap, "isVisible", false);
        if(TabActivity.instance != null)
            TabActivity.instance.setTabVisibility(isVisiable);
    }

    /**
     * 百度地图驾车导航
     * @param paramsMap
     * @param callbackContext
     * @throws Throwable
     */
    @NativeMethod
    public void startBaiduMapNavigation(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        // Util.getDouble reads the coordinates, which may be null. A null addr becomes an empty
        // string so it can be joined into the URI.
        Double latitude = Util.getDouble(paramsMap.get("latitude"));
        Double longitude = Util.getDouble(paramsMap.get("longitude"));
        String addr = (String)paramsMap.get("addr");
        if(addr == null)
            addr = "";

        // The call needs a non-empty address or both coordinates. For example, an empty addr with
        // only a latitude throws CustomException.
        if(TextUtils.isEmpty(addr) && (latitude == null || longitude == null)) {
            throw new CustomException("invalid params!");
        }

        try
        {
            Intent intent = new Intent();

            // The address follows destination= as given. When both coordinates exist, they are
            // added after a |latlng: marker; addr A with 30.5 and 114.3 gives
            // destination=A|latlng:30.5,114.3.
            String urlStr = "baidumap://map/direction?mode=driving&sy=3&index=0&target=1&destination="+ addr;

            if(latitude != null && longitude != null)
                urlStr+="|latlng:" + latitude + "," + longitude;

            Uri uri = Uri.parse(urlStr);
            intent.setData(uri);

            // startActivity throws when no app handles the URI. The catch turns that into an error
            // made from the not-installed hint format filled with the map name resource.
            getContext().startActivity(intent);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            callbackContext.error(String.format(
                    UITools.getLocaleTextResource(R.string.not_installed_the_amap_hint)
                    , UITools.getLocaleTextResource(R.string.baidu_map)));
        }
    }

    /**
     * 高德
     * @param paramsMap
     * @param callbackContext
     * @throws Throwable
     */
    @NativeMethod
    public void startGaodeMapNavigation(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        Double latitude = Util.getDouble(paramsMap.get("latitude"));
        Double longitude = Util.getDouble(paramsMap.get("longitude"));
        String addr = (String)paramsMap.get("addr");
        if(addr == null)
            addr = "";

        if(TextUtils.isEmpty(addr) && (latitude == null || longitude == null)) {
            throw new CustomException("invalid params!");
        }

        try {
            Intent intent = new Intent();
            // The intent carries the VIEW action and the DEFAULT category, plus the URI below.
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");

            String urlStr = "androidamap://route?sourceApplication=amap";
            urlStr += "&dev=0&t=1";

            // dname is added only for a non-empty address, and dlat/dlon only when both
            // coordinates exist. For example, 30.5 and 114.3 with no address end in
            // &dlat=30.5&dlon=114.3.
            if(!TextUtils.isEmpty(addr))
                urlStr += "&dname=" + addr;

            if(latitude != null && longitude != null)
                urlStr += "&dlat=" + latitude + "&dlon=" + longitude;

            Uri uri = Uri.parse(urlStr);
            intent.setData(uri);

            // As in the other navigation methods, a failed launch becomes an error message, not a
            // thrown exception.
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(String.format(
                    UITools.getLocaleTextResource(R.string.not_installed_the_amap_hint)
                    , UITools.getLocaleTextResource(R.string.auto_navi_map)));
        }
    }

    /**
     * 腾讯
     * 有坐标时规划驾车路线，否则按地址搜索
     * @param paramsMap
     * @param callbackContext
     * @throws Throwable
     */
    @NativeMethod
    public void startTencentMapNavigation(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        Double latitude = Util.getDouble(paramsMap.get("latitude"));
        Double longitude = Util.getDouble(paramsMap.get("longitude"));
        String addr = (String)paramsMap.get("addr");
        if(addr == null)
            addr = "";

        if(TextUtils.isEmpty(addr) && (latitude == null || longitude == null)) {
            throw new CustomException("invalid params!");
        }

        try {
            String uri;
            // The route-planning URI needs both coordinates for tocoord; the address, possibly
            // empty, is still sent as to.
            if(latitude != null && longitude != null) {
                uri = "qqmap://map/routeplan?type=drive&from=&fromcoord=&policy=0&referer=appName&center=CurrentLocation";
                uri += "&to=" + addr;
                uri += "&tocoord=" + latitude + "," + longitude;
            }
            else {
                // Without coordinates, the check above guarantees that addr is non-empty, and it
                // is used as the search keyword.
                uri = "qqmap://map/search?keyword="+addr+"& center=CurrentLocation & radius=200";
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));

            // The same catch handles this launch as in the other map methods, with a different map
            // name resource.
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(String.format(
                    UITools.getLocaleTextResource(R.string.not_installed_the_amap_hint)
                    , UITools.getLocaleTextResource(R.string.tencent_navi_map)));
        }
    }

    @NativeMethod
    public void getAppConfigs(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        // Only the isDisableCopy flag from ATCompileUtil.ATGlobal is reported, as a one-entry map.
        Map result = new HashMap();

        result.put("isDisableCopy", ATCompileUtil.ATGlobal.IS_DISABLE_COPY);
        callbackContext.success(result);
    }


}
