/*
 * Keeps one static slot for each feature module's API so that modules can register their
 * implementations and callers can find them. Most slots start as no-op Empty implementations and
 * are replaced through the matching setter when a module is set up. The static initializer
 * configures single sign-on, resolves the safe client plugin and runs AppInit when the class is
 * first used. The safe client, VPN client and face verification implementations are picked at
 * runtime from class names in JSON assets. getModules builds the list of modules to start from a
 * raw JSON configuration.
 */
package com.quaviro.sled.module;

import android.text.TextUtils;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.module.empty.EmptyAppApi;
import com.quaviro.sled.module.empty.EmptyAuthApi;
import com.quaviro.sled.module.empty.EmptyBusinessCenterApi;
import com.quaviro.sled.module.empty.EmptyCalendarApi;
import com.quaviro.sled.module.empty.EmptyCheckApi;
import com.quaviro.sled.module.empty.EmptyContactApi;
import com.quaviro.sled.module.empty.EmptyContactPermissionControlApi;
import com.quaviro.sled.module.empty.EmptyDiscoveryApi;
import com.quaviro.sled.module.empty.EmptyDisk2Api;
import com.quaviro.sled.module.empty.EmptyDiskApi;
import com.quaviro.sled.module.empty.EmptyEMailApi;
import com.quaviro.sled.module.empty.EmptyFaceVerifyApi;
import com.quaviro.sled.module.empty.EmptyLauncherApi;
import com.quaviro.sled.module.empty.EmptyMessageCenterApi;
import com.quaviro.sled.module.empty.EmptyMicroblogApi;
import com.quaviro.sled.module.empty.EmptyScheduleApi;
import com.quaviro.sled.module.empty.EmptySettingApi;
import com.quaviro.sled.module.empty.EmptySignInApi;
import com.quaviro.sled.module.empty.EmptyStatisticsApi;
import com.quaviro.sled.module.empty.EmptyTeamWorkApi;
import com.quaviro.sled.module.safeClient.EmptySafeClientApi;
import com.quaviro.sled.module.safeClient.ISafeClientApi;
import com.quaviro.utils.LogPrint;
import com.quaviro.sso.SsoConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleApiManager {

    private static final String TAG = "ModuleApiManager";
    /**
     * Starting each slot with an Empty implementation means a getter returns a callable object
     * even when the owning module never called its setter.
     */
    protected static IAuthApi authApi = new EmptyAuthApi();
    protected static IContactApi contactApi = new EmptyContactApi();
    protected static IDiskApi diskApi = new EmptyDiskApi();
    protected static IDisk2Api disk2Api = new EmptyDisk2Api();
    protected static IEMailApi emailApi = new EmptyEMailApi();
    /**
     * This slot is separate from emailApi, and each has its own setter, so the two can hold
     * different implementations.
     */
    protected static IEMailApi alwaysEnableEmailApi = new EmptyEMailApi();
    protected static IMessageCenterApi msgCenterApi = new EmptyMessageCenterApi();
    protected static ISettingApi settingApi = new EmptySettingApi();
    protected static IMicroblogApi microblogApi = new EmptyMicroblogApi();
    protected static ICalendarApi calendarApi = new EmptyCalendarApi();
    protected static IAppApi appApi = new EmptyAppApi();
    protected static ISignInApi signInApi = new EmptySignInApi();
    protected static ITeamWorkApi teamWorkApi = new EmptyTeamWorkApi();
    protected static IDiscoveryApi discoveryApi = new EmptyDiscoveryApi();
    protected static IScheduleApi scheduleApi = new EmptyScheduleApi();
    protected static IBusinessCenterApi businessCenterApi = new EmptyBusinessCenterApi();
    protected static ILauncherApi launcherApi = new EmptyLauncherApi();
    protected static IStatisticsApi statisticsApi = new EmptyStatisticsApi();
    /**
     * These start null so the lazy getters can tell that their lookup has not run yet. checkApi
     * stays null until setCheckApi is called, and getCheckApi then hands out a fresh Empty
     * instance on each call.
     */
    protected static ISafeClientApi safeClientApi = null;
    protected static ISafeClientApi vpnClientApi = null;
    protected static IFaceVerifyApi faceVerifyApi = null;
    protected static ICheckApi checkApi = null;
    protected static IContactPermissionControlApi contactPermissionControlApi = new EmptyContactPermissionControlApi();

    /**
     * Runs once, when the class is first loaded, so the first getter or setter call in the process
     * triggers the single sign-on setup, the safe client lookup and AppInit, in that order.
     */
    static
    {
        // The shared SsoConfig instance gets the application context, the compile-time SSO base
        // URL and the client credentials before anything else runs.
        SsoConfig ssoConfig = SsoConfig.Companion.getInstance();
        ssoConfig.setContext(CMBaseApplication.Instance);
        ssoConfig.setBaseUrl(ATCompileUtil.SSO_URL);
        ssoConfig.setClientId("YOUR_CLIENT_ID");
        ssoConfig.setClientSecret("YOUR_CLIENT_SECRET");

        // Only the side effect is wanted here: safeClientApi is filled eagerly, and later calls
        // return that cached instance.
        getSafeClientApi();

        AppInit.init(CMBaseApplication.Instance);

        //单点用到的
        SsoConfig.Companion.getInstance().setOkHttpClientBuilder(CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder());
    }

    public static IScheduleApi getScheduleApi() {
        return scheduleApi;
    }

    public static void setScheduleApi(IScheduleApi scheduleApi) {
        ModuleApiManager.scheduleApi = scheduleApi;
    }

    public static IBusinessCenterApi getBusinessCenterApi() {
        return businessCenterApi;
    }

    public static void setBusinessCenterApi(IBusinessCenterApi businessCenterApi) {
        ModuleApiManager.businessCenterApi = businessCenterApi;
    }

    /**
     * May be given null, which makes getCheckApi fall back to an Empty instance again.
     */
    public static void setCheckApi(ICheckApi checkApi)
    {
        ModuleApiManager.checkApi = checkApi;
    }

    /**
     * The Empty fallback is not stored, so each call made while no check API is set returns a new
     * object.
     */
    public static ICheckApi getCheckApi()
    {
        if(checkApi == null)
        {
            return new EmptyCheckApi();
        }
        return checkApi;
    }

    public static IAuthApi getAuthApi() {
        return authApi;
    }

    /**
     * Only the first real implementation wins. The slot is replaced only while it is null or holds
     * exactly EmptyAuthApi, compared by class, so a later call after a real API is registered is
     * silently ignored.
     */
    public static void setAuthApi(IAuthApi api) {
        if (authApi == null || authApi.getClass().equals(EmptyAuthApi.class))
            authApi = api;
    }

    public static IContactApi getContactApi() {
        return contactApi;
    }

    public static void setContactApi(IContactApi contactApi) {
        ModuleApiManager.contactApi = contactApi;
    }

    public static IDiskApi getDiskApi() {
        return diskApi;
    }

    public static void setDiskApi(IDiskApi diskApi) {
        ModuleApiManager.diskApi = diskApi;
    }

    public static IDisk2Api getDisk2Api() {
        return disk2Api;
    }

    public static void setDisk2Api(IDisk2Api disk2Api) {
        ModuleApiManager.disk2Api = disk2Api;
    }

    public static IEMailApi getEmailApi() {
        return emailApi;
    }

    public static void setEmailApi(IEMailApi emailApi) {
        ModuleApiManager.emailApi = emailApi;
    }

    public static IEMailApi getAlwaysEnableEmailApi() {
        return alwaysEnableEmailApi;
    }

    public static void setAlwaysEnableEmailApi(IEMailApi emailApi) {
        ModuleApiManager.alwaysEnableEmailApi = emailApi;
    }

    public static IMessageCenterApi getMsgCenterApi() {
        return msgCenterApi;
    }

    public static void setMsgCenterApi(IMessageCenterApi api) {
        ModuleApiManager.msgCenterApi = api;
    }

    public static ISettingApi getSettingApi() {
        return settingApi;
    }

    public static void setSettingApi(ISettingApi api) {
        ModuleApiManager.settingApi = api;
    }

    public static IMicroblogApi getMicroblogApi() {
        return microblogApi;
    }

    public static void setMicroblogApi(IMicroblogApi microblogApi) {
        ModuleApiManager.microblogApi = microblogApi;
    }

    public static ICalendarApi getCalendarApi()
    {
        return calendarApi;
    }

    public static void setCalendarApi(ICalendarApi api)
    {
        ModuleApiManager.calendarApi = api;
    }

    public static IAppApi getAppApi() {
        return appApi;
    }

    public static void setAppApi(IAppApi appApi) {
        ModuleApiManager.appApi = appApi;
    }

    public static ISignInApi getSignInApi() {
        return signInApi;
    }

    public static void setSignInApi(ISignInApi signInApi) {
        ModuleApiManager.signInApi = signInApi;
    }

    public static ITeamWorkApi getTeamWorkApi() {
        return teamWorkApi;
    }

    public static void setTeamWorkApi(ITeamWorkApi teamWorkApi) {
        ModuleApiManager.teamWorkApi = teamWorkApi;
    }

    public static IDiscoveryApi getDiscoveryApi() {
        return discoveryApi;
    }

    public static void setDiscoveryApi(IDiscoveryApi discoveryApi) {
        ModuleApiManager.discoveryApi = discoveryApi;
    }

    public static ILauncherApi getLauncherApi() {
        return launcherApi;
    }

    public static void setLauncherApi(ILauncherApi launcherApi) {
        ModuleApiManager.launcherApi = launcherApi;
    }

    public static void setStatisticsApi(IStatisticsApi api) {
        ModuleApiManager.statisticsApi = api;
    }

    public static IStatisticsApi getStatisticsApi() {
        return statisticsApi;
    }

    /**
     * Uses double-checked locking on the class object, so the asset is read at most once per
     * successful or failed lookup. The result, real or Empty, is cached for later calls.
     */
    public static ISafeClientApi getVpnClientApi()
    {

        if (vpnClientApi == null)
        {
            synchronized (ModuleApiManager.class)
            {
                if (vpnClientApi == null)
                {
                    JSONObject object = FileUtil.readAssetsFile("vpnplugin/vpn_client_plugin.json");
                    try
                    {
                        // optString gives an empty name when "module" is missing, so Class.forName
                        // fails and the catch below installs EmptySafeClientApi. A missing asset,
                        // a class not found or a failed cast ends the same way.
                        String clazzName = object.getJSONObject("config").optString("module");
                        vpnClientApi = (ISafeClientApi) Class.forName(clazzName).newInstance();
                    } catch (Exception e)
                    {
                        vpnClientApi = new EmptySafeClientApi();
                    }
                }
            }
        }
        return vpnClientApi;
    }

    /**
     * Unlike the other lazy getters this one takes no lock, and it returns the cached instance
     * once the static initializer has filled it.
     */
    public static ISafeClientApi getSafeClientApi()
    {
        LogPrint.debug(TAG, "---------getSafeClientApi-----------");
        if (safeClientApi != null) {
            return safeClientApi;
        }
        // The Empty fallback is stored before parsing so that every failure path below still
        // leaves a non-null instance for setSafeClientName.
        safeClientApi = new EmptySafeClientApi();
        String api = null, safeClientName = null;

        InputStream inputStream = null;
        try {
            inputStream = BaseApplication.Instance.getResources().getAssets().open("safeplugin/safe_client_plugin.json");
            // The asset is read in 1024-byte chunks and appended until read returns -1, so files
            // longer than the buffer are still read whole.
            byte[] jsonBuff = new byte[1024];
            int len;
            StringBuilder stringBuilder = new StringBuilder();
            while ((len = inputStream.read(jsonBuff)) != -1) {
                stringBuilder.append(new String(jsonBuff, 0, len));
            }

            JSONObject object = new JSONObject(stringBuilder.toString());
            JSONObject obj = object.getJSONObject("config");
            api = obj.optString("module");
            safeClientName = obj.optString("name");

            LogPrint.debug(TAG, "getSafeClientApi-:" + api);
            LogPrint.debug(TAG, "safeClientName:" + safeClientName);
            // An empty module name keeps the Empty implementation, but the configured name is
            // still applied to it below.
            if (!TextUtils.isEmpty(api)) {
                try {
                    LogPrint.debug(TAG, "Class.forName(api).newInstance();:" + api);
                    safeClientApi = (ISafeClientApi) Class.forName(api).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        // safeClientName is null if reading or parsing failed before the "name" key was reached,
        // and empty if the key is absent.
        safeClientApi.setSafeClientName(safeClientName);
        LogPrint.debug(TAG, safeClientApi.getClass().getSimpleName());
        LogPrint.debug(TAG, safeClientApi.getSafeClientName());
        return safeClientApi;
    }

    /**
     * Reads faceVerifyModule and the face server, app id, secret and licence values from the safe
     * client asset under the same double-checked lock pattern as getVpnClientApi.
     */
    public static IFaceVerifyApi getFaceVerifyApi()
    {
        if (faceVerifyApi == null)
        {
            synchronized (ModuleApiManager.class)
            {
                if (faceVerifyApi == null)
                {
                    try
                    {

                        JSONObject object = FileUtil.readAssetsFile("safeplugin/safe_client_plugin.json");
                        JSONObject obj = object.getJSONObject("config");
                        String clazzName = obj.optString("faceVerifyModule");
                        String faceServer = obj.optString("faceServer");
                        String faceAppId = obj.optString("faceAppId");
                        String faceAppSer = obj.optString("faceAppSer");
                        String faceLicence = obj.optString("faceLicence");
                        faceVerifyApi = (IFaceVerifyApi) Class.forName(clazzName).newInstance();
                        // Only an EmptyFaceVerifyApi, or a subclass of it, receives the face
                        // settings. Any other configured class gets none from here.
                        if(faceVerifyApi instanceof EmptyFaceVerifyApi)
                        {
                            EmptyFaceVerifyApi emptyFaceVerifyApi = (EmptyFaceVerifyApi)faceVerifyApi;
                            emptyFaceVerifyApi.setFaceAppId(faceAppId);
                            emptyFaceVerifyApi.setFaceAppSer(faceAppSer);
                            emptyFaceVerifyApi.setFaceLicence(faceLicence);
                            emptyFaceVerifyApi.setFaceServer(faceServer);
                        }


                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        e.printStackTrace();
                        // On the failure path the Empty instance has none of the face settings
                        // set.
                        faceVerifyApi = new EmptyFaceVerifyApi();
                    }
                }
            }
        }
        return faceVerifyApi;
    }

    /**
     * 设置通信录权限
     * @param contactPermissionControlApi
     */
    public static void setContactPermissionControlApi(IContactPermissionControlApi contactPermissionControlApi)
    {
        ModuleApiManager.contactPermissionControlApi = contactPermissionControlApi;
    }

    /**
     * 取通讯录权限
     * @return
     */
    public static IContactPermissionControlApi getContactPermissionControlApi()
    {
        return contactPermissionControlApi;
    }

    /**
     * 取所有应该在application初始化的模块
     * @return
     */
    public static List<IModule> getModules()
    {
        // Each entry in "modules" needs initInApp, enable, module and emptyModule. getBoolean and
        // getString throw when a key is missing.
        JSONObject json = FileUtil.readRawFile(R.raw.link_raw_module_api_config);
        List<IModule> modules = new ArrayList<IModule>();
        // One try wraps the whole loop, so the first failing entry ends it. For example, if the
        // third entry names a class that does not exist, only the first two modules are returned.
        try {
            JSONArray modulesJSONArray = json.getJSONArray("modules");
            if(modulesJSONArray != null && modulesJSONArray.length() > 0)
            {
                for(int i=0; i<modulesJSONArray.length(); i++)
                {
                    JSONObject moduleJSON = modulesJSONArray.getJSONObject(i);
                    // Entries flagged not to start with the application are skipped before their
                    // class names are even read.
                    if(moduleJSON.getBoolean("initInApp") == false)
                        continue;
                    String enablePackage = moduleJSON.getString("module");
                    String unablePackage = moduleJSON.getString("emptyModule");
                    IModule initModule;
                    if(moduleJSON.getBoolean("enable"))
                        initModule = (IModule) Class.forName(enablePackage).newInstance();
                    else
                        initModule = (IModule) Class.forName(unablePackage).newInstance();
                    LogPrint.debug(TAG, "initModule:" + initModule.getClass().getSimpleName());
                    modules.add(initModule);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return modules;
    }
}
