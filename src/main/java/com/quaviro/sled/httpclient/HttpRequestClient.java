/*
 * Wraps the app's calls to the UAM and SSO servers: signing in and refreshing tokens, device
 * binding, password reset, file URL building and a generic JSON request path. Most requests go
 * through doRequestCore. It refuses the main thread, signs in first via createHttpClient, sends
 * through HttpRequest on the global OkHttp client, retries once, refreshes tokens when the
 * response flags token_expired, and wraps failures in HttpRequestClientException; doRequest then
 * unwraps the OData "d" object. Sign-in runs GetToken, then GetTokenWithoutLock, then one of three
 * login paths, then parseLoginResult, which stores tokens in SharedPrefManager. Three pieces of
 * shared static state coordinate this: refreshTokenLock serializes sign-ins, the preventConcurrent
 * counter discards sign-ins overtaken by logout, and serverRefuseErrorMessage blocks further
 * sign-ins once the server has refused the account.
 */
package com.quaviro.sled.httpclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.AuthenticationFailModeException;
import bingo.sso.client.android.Credentials;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.login.LoginHandler;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.HttpUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.DefaultCreateSchemeRegistryFunction;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.common.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.CustomLoginEvent;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.ByteArrayFormItem;
import com.quaviro.sled.http.FormItem;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.http.ResponseContext;
import com.quaviro.sled.http.UamApiService;

import com.quaviro.sled.model.DeviceModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.ImagePathUtils;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanvevan.utils.ActivityUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import rx.extension.RxHelper;

public class HttpRequestClient {
	
    public static String serverToken = null;

    /**
     * Set true only after updateRefreshToken succeeds and reset by logout; nothing in this class
     * reads it.
     */
    public static boolean isAuthed = false;//是否认证过
    public static Authentication mAuthentication;
    static{
	// Runs once when the class loads, so these hooks are in place before any request made through
	// this class.
	HttpUtils.createSchemeRegistryFunction = new DefaultCreateSchemeRegistryFunction();

	// Network errors reported through HttpUtils are dropped; the handler body is empty.
	HttpUtils.onNetworkErrorFunction = new HttpUtils.OnNetworkErrorFunction() {
		@Override
		public void onError(Throwable throwable) {
		}
	};

	HttpClientUtils.onInitHeadersListener = new Method.Action1<List<Header>>() {

		@Override
		public void invoke(List<Header> headers) {
			// Adds the current app language as Accept-Language to each header list HttpClientUtils
			// builds; a null list is skipped.
			if(headers != null)
				headers.add(new BasicHeader("Accept-Language", ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance)));
		}
	};
    }

    public static String TAG = "HTTP";
    /**
     * Used both as the refusal message passed to logout and as the thrown message when no stored
     * credentials exist.
     */
    public static final String LOGIN_INFO_EMPTY = "LoginInfo Empty!";

    public static String WEB_BASE_URL_SSO = ATCompileUtil.SSO_URL;

    public static boolean isUpdating = false;

    /**
     * Guards sign-in and full re-login: login, updateRefreshToken and GetToken with isLock true
     * synchronize on it. Java monitors are reentrant, so the nested lock taken in login and then
     * GetToken does not deadlock.
     */
    protected static final Object refreshTokenLock = new Object();
    
    public static String getWebLoginUrl() {
        return ATCompileUtil.UAM_URL + "/themes/default/modules/common/login/login_sso2.jsp";
    }
    /**
     * Callers append an encoded file path, as getFileUrl does, and add fileId and name parameters.
     */
    public static String getDownloadFilePath(){
        return ATCompileUtil.UAM_URL + "/ui/upload?action=download&filepath=";
    }
    public static String getUploadFilePath(){
        return ATCompileUtil.UAM_URL + "/ui/upload";
    }

    /**
     * Once set by logoutWithServerRefuse, every later GetTokenWithoutLock and updateRefreshToken
     * fails fast with this message; nothing in this class clears it.
     */
    public static String serverRefuseErrorMessage = null;

    // 登录
    public static boolean login() throws Exception{
        synchronized (refreshTokenLock) {
            // Reads stored credentials and the saved auth type and signs in with LoginMode.auto;
            // there is no null check on loginInfo here, unlike updateRefreshToken.
            LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
            return login(loginInfo.getLoginId(), loginInfo.getPassWord2(), Credentials.LoginMode.auto, SharedPrefManager.getInstance(BaseApplication.Instance).getAuthType(), true);
        }
    }
    /**
     * Full re-login with stored credentials, used by updateToken when refreshing the access token
     * did not work.
     */
    public static boolean updateRefreshToken() throws Exception{
        synchronized (refreshTokenLock) {
            try{
                // An account the server already rejected is not retried.
                if(!TextUtils.isEmpty(serverRefuseErrorMessage)){
                    throw new AuthException(serverRefuseErrorMessage);
                }
                LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
                // Without stored credentials the session cannot be restored, so the user is logged
                // out as refused, which also blocks later sign-ins.
                if(loginInfo == null){
                    logoutWithServerRefuse(LOGIN_INFO_EMPTY);
                    throw new AuthException(LOGIN_INFO_EMPTY);
                }
                boolean result = GetToken(
                        loginInfo.getLoginId(), loginInfo.getPassWord2(), Credentials.LoginMode.auto, SharedPrefManager.getInstance(BaseApplication.Instance).getAuthType(), true);
                if(!result){

                    throw new AuthException("获取token失败");
                }
                isAuthed = true;
                // Shares HttpClientUtils' cookie store with HttpRequest so both clients use the
                // same cookies.
                CookieStore cookieStore = HttpClientUtils.cookieStore;
                HttpRequest.setCookieStore(cookieStore);
            }catch (Exception e){
                // Errors are only logged and rethrown unchanged.
                e.printStackTrace();
                throw e;
            }
            return true;
        }
    }

    public static boolean login(String loginId, String password, Credentials.LoginMode loginMode, ATCompileUtil.AuthType authType, boolean isLock) throws Exception{
        return GetToken(loginId, password, loginMode, authType, isLock);
    }

    public static JSONObject updatePwdPost(String oldPassword, String newPassword) throws Exception {

        // Sends both passwords in a JSON body to the resetpassword endpoint; doRequest packs the
        // path with UAM_URL and returns the d object.
        JSONObject json = new JSONObject();
        json.put("oldPassword", oldPassword);
        json.put("newPassword", newPassword);
        String url = "odata/resetpassword?$format=json";
        return doRequest(url, HttpRequest.HttpType.POST, json, null);
    }

    public static JSONObject updatePwd(String oldPassword, String newPassword) throws KeyStoreException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, IOException {
        // Sends both passwords as URL-encoded query parameters on a GET with a plain
        // DefaultHttpClient. This bypasses doRequestCore, so there is no sign-in, token handling
        // or retry.
        String url = ATCompileUtil.UAM_URL + "/odata/resetpassword?oldPassword=" + URLEncoder.encode(oldPassword) + "&newPassword=" + URLEncoder.encode(newPassword) + "&$format=json";
        HttpClient httpClient = new DefaultHttpClient();
        StringBuilder builder = new StringBuilder();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpGet);

            // The body is read line by line and joined without separators, which keeps JSON
            // intact.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
                builder.append(s);
            }
            String result = builder.toString();
            LogPrint.debug("MyTest", "updatePwd:result->" + result);
            return new JSONObject(result).getJSONObject("d");
        } catch (Exception ex) {
            // Any failure, including a non-JSON body or a missing d, is logged and yields null
            // rather than an exception.
            ex.printStackTrace();
        }

        return null;
    }

    public static JSONObject getNewPwd(String loginId, String email) throws KeyStoreException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, IOException {

        // Asks the server to recover the password for loginId and email; like updatePwd it uses
        // its own client and returns null on any failure.
        String url = packUrl("odata/getpassword?loginId=" + URLEncoder.encode(loginId) + "&email=" + URLEncoder.encode(email) + "&$format=json");

        BasicHttpParams httpParams = new BasicHttpParams();

        // Redirects are turned off, so a redirect response is parsed as it is instead of being
        // followed.
        httpParams.setParameter("http.protocol.handle-redirects", false);
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        // Registers plain HTTP on port 80 and HTTPS on 443 with the default SSL socket factory for
        // this one-off client.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sf, 443));
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(ccm, httpParams);
        StringBuilder builder = new StringBuilder();
        HttpGet httpGet = new HttpGet(url);
        // Sends the build tag in a version header.
        httpGet.setHeader("version", ATCompileUtil.TAG);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
                builder.append(s);
            }
            JSONObject json = new JSONObject(builder.toString());
            json = json.getJSONObject("d");
            return json;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static int getDeviceStatus() throws CustomException{
	try{
	    // Asks UamApiService for this device's status and reads the integer status field from its
	    // data. If that fails for any reason, it falls back to the older OData endpoint.
	    String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance);
	    JsonObject data = RxHelper.<DataResult2<JsonObject>>getNextFirstResult(UamApiService.Instance.getDeviceStatus(deviceId)).data;
	    int status = data.get("status").getAsInt();
	    return status;
	}catch (Throwable ex){
	    ex.printStackTrace();
	    // 新接口失败时改用旧接口
	    try{
		return tryOldGetDeviceStatus();
	    }catch (Throwable ex2){
		// When both endpoints fail, a CustomException from the first attempt is rethrown as it is;
		// anything else becomes a generic CustomException, and the fallback's own error is
		// dropped.
		if(ex instanceof CustomException){
		    throw (CustomException)ex;
		}
		throw new CustomException("获取设备状态失败！");
	    }
	}
    }

    protected static int tryOldGetDeviceStatus() throws Exception{
	// Stays -1 when the server sends an empty getDeviceStatus value.
	int status = -1;
	String device_id = DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance);
	String humrnUrl = "odata/getDeviceStatus?$format=json&deviceId="+device_id;

	JSONObject obj = doRequest(humrnUrl);
	LogPrint.debug("getDeviceStatus:" + obj.toString());
	// A missing key makes getString throw JSONException, which reaches getDeviceStatus.
	if (obj.getString("getDeviceStatus") != null
			&& !obj.getString("getDeviceStatus").equals("")) {
	    // A non-numeric value throws NumberFormatException; for example "1" gives 1 but "x"
	    // throws.
	    status = Integer.valueOf(obj.getString("getDeviceStatus"));
	}
	return status;
    }

    // -- 绑定当前设备
    public static boolean bindDevice() {
        // Binds this device to the current user via GET with the URL-encoded id and phone model.
        // Returns false on any error or when the response lacks bindDevice.
        boolean status = false;
        String deviceId = DeviceUniqueIdFactory
                .generateDeviceUniqueId(CMBaseApplication.Instance);
        String deviceType = DeviceUniqueIdFactory.getPhoneModel();
        String humrnUrl = "odata/bindDevice?$format=json&deviceId=" + URLEncoder.encode(deviceId) + "&deviceType=" + URLEncoder.encode(deviceType);

        try {
            JSONObject obj = doRequest(humrnUrl);
            LogPrint.debug("bindDevice:" + obj.toString());
            if (obj.has("bindDevice")) {
	    		status = obj.getBoolean("bindDevice");
	    	}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return status;
    }
    
    // -- 绑定当前设备
    public static boolean bindDeviceWithStatus(OObject<String> bindFlag) {
        // POST variant that also sends the IMEI and hands the server's result to bindFlag; returns
        // true only when the nested result's isS() holds.
        boolean status = false;
        String deviceId = DeviceUniqueIdFactory
                .generateDeviceUniqueId(CMBaseApplication.Instance);
        String deviceType = DeviceUniqueIdFactory.getPhoneModel();
        String humrnUrl = "odata/bindDeviceWithStatus?$format=json";
        try {
        	JSONObject postObject = new JSONObject();
        	postObject.put("deviceId", deviceId);
        	postObject.put("deviceType", deviceType);
        	postObject.put("deviceIMEI", CMBaseApplication.getDeviceInfo().get("imei"));
            JSONObject obj = doRequest(humrnUrl, HttpRequest.HttpType.POST, postObject, null);
            LogPrint.debug("bindDevice:" + obj.toString());
            // The bindDeviceWithStatus field is read as text and parsed again as its own JSON
            // object.
            JSONObject dataJson = new JSONObject(obj.getString("bindDeviceWithStatus"));
			DataResult<String> dataResult = new DataResult<>();
			dataResult.init(dataJson);
			if(dataResult.isS()){
				bindFlag.set(dataResult.getR());
			}else{
				// Thrown only to reach the catch below, so a refused bind returns false with
				// bindFlag untouched and the getM() text only in the log.
				throw new CustomException(dataResult.getM());
			}
	    	status = true;
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return status;
    }

    // -- 取消绑定当前设备
    public static boolean unbindDevice() {
        return unbindDeviceById(DeviceUniqueIdFactory
                .generateDeviceUniqueId(CMBaseApplication.Instance));
    }
    public static boolean unbindDeviceById(String id) {
        // Returns the server's unbindDevice flag, or false on any error or when the flag is
        // absent.
        boolean status = false;
        String humrnUrl = "odata/unbindDevice?$format=json&deviceId=" + id;
        try {
            JSONObject obj = doRequest(humrnUrl);
            LogPrint.debug("unbindDevice:" + obj.toString());
            if (obj.has("unbindDevice")) {
	    		status = obj.getBoolean("unbindDevice");
	    	}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return status;
    }

    /**
     * - 当前用户已绑定的所有设备
     */
    public static boolean getBindDeviceList() {
        // Returns true when the request succeeds even if listDevice is absent. Returns false on
        // the first error, by which point earlier entries may already be saved.
        String humrnUrl = "odata/listDevice?$format=json&status=1";
        try {
            JSONObject obj = doRequest(humrnUrl);
            LogPrint.debug("getBindDeviceList:" + obj.toString());
            if(obj.has("listDevice")){
				// Reads listDevice as text and reparses it as an array.
				JSONArray deviceJObject = new JSONArray(obj.getString("listDevice"));
				for (int i = 0; i < deviceJObject.length(); i++) {
					JSONObject object = deviceJObject.getJSONObject(i);
					DeviceModel model = new DeviceModel();
					model.set_Id(object.getString("id"));
					model.setUser_id(object.getString("userId"));
					model.setUser_name(object.getString("userName"));
					model.setDevice_id(object.getString("deviceId"));
					model.setDevice_type(object.getString("deviceType"));
					model.setBind_date(object.getString("bindDate"));
					// status arrives as text and is converted, so a non-numeric value aborts the
					// loop through the catch.
					model.setStatus(Integer.valueOf(object.getString("status")));
					DeviceModel.saveDeviceModel(model);
				}
			}
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Serializes token refreshes apart from refreshTokenLock; updateToken may take
     * refreshTokenLock inside it through updateRefreshToken.
     */
    protected static Object updateTokenLock = new Object();
    public static boolean updateToken() throws Exception{
        // The token is read before waiting on the lock so a thread that waited can tell whether
        // another thread refreshed it meanwhile.
        final String tokenOld = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
        synchronized (updateTokenLock) {
            // 防止并发刷新token
            String tokenNow = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
            // Example: two threads both read token A, and the first refreshes it to B. The second
            // then sees B differ from A and returns true without a second refresh.
            if(!StringUtil.isEqualsNoCaseEmptyOrNull(tokenOld, tokenNow)){
                return true;
            }
            boolean isSuccess = false;
            try {
                // Tries the auth API's token refresh first and stores the new tokens.
                TokenModel tokenModel = ModuleApiManager.getAuthApi().refreshToken();
                SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(BaseApplication.Instance);
                parseLoginResult(tokenModel, sharedPrefManager);
                isSuccess = true;
            } catch (Throwable e) {
                e.printStackTrace();
				// Network failures and HTTP errors other than 401 are rethrown. Only a 401 or
				// another non-HTTP error falls through to a full re-login.
				if(SwitchServerInterceptor.isNetworkThrowable(e))
					throw new Exception(e);

				if(e instanceof HttpException) {
					HttpException httpException = (HttpException) e;
					if (httpException.code() != 401)
						throw new Exception(e);
				}
            }
            // 刷新token，如果没有成功
            if(!isSuccess){
                // Full re-login with stored credentials as the last resort; its AuthException
                // propagates.
                isSuccess = updateRefreshToken();
            }
            return isSuccess;
        }
    }

    /**
     * 获取当前用户信息
     */
    public static JSONObject getContextUser() throws Exception {
        String url = "odata/$query?q=getContextUser&$inlinecount=allpages&x$verbose=1";
        return doRequest(url);
    }

    public static void logout() {
        // Local sign-out: marks the session unauthenticated, clears cookies on the UI thread, then
        // calls CMOkHttpClientFactory.logout.
        isAuthed = false;
        // A sign-in still running for a request of the signed-out session saves no token.
        preventConcurrent++;
        // WebView cookies are cleared on the main thread; from any other thread the work is posted
        // to uiHandler and may finish after logout returns.
        if(Looper.myLooper() == Looper.getMainLooper()){
            clearCookies();
        }
        else {
            CMBaseApplication.uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    clearCookies();
                }
            });

        }
        
        CMOkHttpClientFactory.logout();
    }

    public static void clearCookies(){
        // Detaches HttpRequest's cookie store and wipes all WebView cookies, flushing with
        // CookieSyncManager; errors are only logged.
        HttpRequest.setCookieStore(null);
        try {
            CookieSyncManager.createInstance(CMBaseApplication.Instance);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RequestContext createRequestContext() {

        // Returns an empty RequestContext; the locale change is applied to
        // BaseApplication.Instance, not stored on the context.
        RequestContext context = new RequestContext();

        /** 添加语言 **/
        UITools.changeLocaleLanguage(BaseApplication.Instance);
        return context;
    }

    public static HttpRequest createHttpClient() throws Exception{
	try{
	    // Signs in again before handing out the request object, so each doRequestCore call
	    // performs a login. A failed login is only logged, and the request still goes out with
	    // whatever tokens are stored.
	    HttpRequestClient.login();
	}catch (AuthenticationFailModeException e){
	    e.printStackTrace();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return new HttpRequest(CMOkHttpClientFactory.getGlobalOkHttpClient());
    }

    /**
     * 获取token
     */
    protected static boolean GetToken(String username, String password, Credentials.LoginMode loginMode, ATCompileUtil.AuthType authType, boolean isLock) throws AuthException {

        LogPrint.debug("GetToken");

        // Packs the credentials into a LoginContext; isLock true serializes on refreshTokenLock,
        // which is reentrant when a caller such as login already holds it.
        LoginContext loginContext = new LoginContext();
        loginContext.setUsername(username);
        loginContext.setPassword(password);
        loginContext.setLoginMode(loginMode);
        loginContext.setAuthType(authType);

        if(isLock){
            synchronized (refreshTokenLock) {
                return GetTokenWithoutLock(loginContext);
            }
        }else{
            return GetTokenWithoutLock(loginContext);
        }

    }
    
    /**
     * Generation counter bumped by each sign-in attempt and by logout; GetTokenWithoutLock
     * compares it before and after the login call to discard results overtaken by either.
     */
    static long preventConcurrent = 0;

    public static boolean GetTokenWithoutLock(LoginContext loginContext) throws AuthException {
        try{
            // The AuthException thrown here is caught by the Throwable handler below and rewrapped
            // with the same message.
            if(!TextUtils.isEmpty(serverRefuseErrorMessage)){
                throw new AuthException(serverRefuseErrorMessage);
            }
            // Example: the counter goes from 4 to 5 and 5 is remembered. If logout or an unlocked
            // sign-in moves it to 6 during the login call, the result is thrown away with
            // login_has_time_out instead of saving tokens.
            preventConcurrent++;
            long curPreventConcurrent = preventConcurrent;
            Object loginResult = null;
            // DEFAULT signs in with username and password and yields a TokenModel; WITHOUT_UP uses
            // the OpenID request in ssoLogin2 and yields an Authentication. Any other auth type
            // leaves loginResult null, so no tokens are saved here.
            if(loginContext.getAuthType() == ATCompileUtil.AuthType.DEFAULT){
                loginResult = ssoLogin(loginContext.getUsername(), loginContext.getPassword(), loginContext.getLoginMode());
            }
            else if(loginContext.getAuthType() == ATCompileUtil.AuthType.WITHOUT_UP){
                loginResult = ssoLogin2();
            }
            else if(loginContext.getAuthType() == ATCompileUtil.AuthType.CUSTOM){
                // CUSTOM hands sign-in to whatever handles CustomLoginEvent. Error and result are
                // read straight after post, so only a handler that fills them during delivery
                // affects this sign-in.
                CustomLoginEvent customLoginEvent = new CustomLoginEvent();
                customLoginEvent.setLoginContext(loginContext);
                BGEventBus.getInstance().getEventBus().post(customLoginEvent);
                if(customLoginEvent.getError() != null){
                    throw new RuntimeException(customLoginEvent.getError().getMessage(), customLoginEvent.getError());
                }
                loginResult = customLoginEvent.getResult();
            }
            if(curPreventConcurrent != preventConcurrent){
                throw new AuthException(UITools.getLocaleTextResource(R.string.login_has_time_out));
            }
            SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(CMBaseApplication.Instance);
            if(loginResult instanceof Authentication){
                parseLoginResult((Authentication)loginResult, sharedPrefManager);
            }
            else if(loginResult instanceof TokenModel){
                parseLoginResult((TokenModel)loginResult, sharedPrefManager);
            }

            // Whichever path ran, a missing access or refresh token counts as refusal, which logs
            // the user out and blocks further sign-ins.
            if( sharedPrefManager.isEmptyAccessToken() ||
                    sharedPrefManager.isEmptyRefreshToken()) {

                logoutWithServerRefuse("Token Empty!");
                throw new AuthException("Token Empty!");
            }
            // Saves the auth type that worked; login reads it back for later automatic sign-ins.
            sharedPrefManager.saveAuthType(loginContext.getAuthType());

            // Broadcasts both new tokens locally under ACTION_UPDATE_TOKEN.
            Intent intent = new Intent(CommonStatic.ACTION_UPDATE_TOKEN);
            intent.putExtra("accessToken", sharedPrefManager.getAccessToken().token);
            intent.putExtra("refreshToken", sharedPrefManager.getRefreshToken().token);
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
            return true;

        } catch (AuthenticationFailModeException e) {
            // A fail-mode error from the SSO library is treated as server refusal; any other
            // throwable, including AuthExceptions thrown above, is rewrapped with its message and
            // cause.
            e.printStackTrace();
            logoutWithServerRefuse(e.getMessage());
            throw new AuthException(e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
            throw new AuthException(e);
        }
    }

    public static void parseLoginResult(Authentication authentication, SharedPrefManager sharedPrefManager) throws AuthException{
        // Saves tokens only when the trimmed mode contains "ok"; each token is saved only if
        // present, while the cipher token is saved even when null. A mode of exactly "fail" logs
        // out as refused and throws; other modes change nothing.
        String mode = authentication.getMode();
        if (mode != null && mode.trim().contains("ok")) {
            Token token =  authentication.getAccessToken();
            if(token != null){
                sharedPrefManager.saveAccessToken(token.getId(), token.getExpires());
            }
            token =  authentication.getRefreshToken();
            if(token != null){
                sharedPrefManager.saveRefreshToken(token.getId(), token.getExpires());
            }
            String cipherToken = authentication.getCipherToken();
            SharedPrefManager.getInstance(CMBaseApplication.Instance).saveCipherToken(cipherToken);
        }

        if ("fail".equals(authentication.getMode())) {

            logoutWithServerRefuse(UITools.getLocaleTextResource(R.string.account_appear_exception));
            throw new AuthException(UITools.getLocaleTextResource(R.string.account_appear_exception));
        }
    }

    public static void parseLoginResult(TokenModel tokenModel, SharedPrefManager sharedPrefManager){
        // Saves all three tokens as given; the refresh token is stored with a fixed expiry of -1.
        sharedPrefManager.saveAccessToken(tokenModel.getAccessToken(), tokenModel.getExpiresTime());
        sharedPrefManager.saveRefreshToken(tokenModel.getRefreshToken(), -1);
        sharedPrefManager.saveCipherToken(tokenModel.cipherToken);
    }

    public static void logoutWithServerRefuse(final String errorMessage){
        // Records the refusal message, turns off auto-login and logs the user out through the auth
        // API.
        serverRefuseErrorMessage = errorMessage;
        SharedPrefManager.getInstance(CMBaseApplication.Instance).setLoginAutoLogin("0");
        // 登录界面在前台时先弹窗提示再退出
        boolean isLoginForeg = ActivityUtil.isForeground(CMBaseApplication.Instance, "com.quaviro.sled.activity.LoginActivity");
        // With the login screen in front, the dialog and logout both run later on the UI thread,
        // so this call returns before either happens. Otherwise logout runs on the calling thread.
        if (isLoginForeg) {
            CMBaseApplication.uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    try{
                        ModuleApiManager.getAuthApi().showLoginAlertDialog(new Method.Func1<Context, AlertDialog>() {
                            @Override
                            public AlertDialog invoke(Context context) {
                                return new AlertDialog.Builder(context)
						.setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setTitle(UITools.getLocaleTextResource(R.string.reminder)).setMessage(
							errorMessage).create();
                            }
                        });
                        ModuleApiManager.getAuthApi().logout();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        else{
            ModuleApiManager.getAuthApi().logout();
        }
    }

    protected static TokenModel ssoLogin(String loginId, String password, Credentials.LoginMode loginMode) throws Throwable {
        // Appends the configured login-name suffix when it is set and not already present. For
        // example, with suffix "@x" the id "user1" becomes "user1@x" while "user1@x" is left
        // alone. Then it requests tokens with the password.
        if(!TextUtils.isEmpty(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX) && !loginId.endsWith(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)){
            loginId += ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX;
        }
        return ModuleApiManager.getAuthApi().getTokenWithPassword(loginId, password, loginMode);
    }

    protected static Authentication ssoLogin2() throws Exception{
        // Password-less OpenID sign-in via a GET to SSO_URL/v2 with fixed parameters. OpenIdUtils
        // parses the response into a map, and LoginHandler turns that map into an Authentication.
        // Any backslashes produced by combining the path are turned into slashes first.
        String url = PathUtil.combine(ATCompileUtil.SSO_URL, "v2?").replace("\\", "/");
        url += "credential_type=password";
        url += "&openid.ex.client_id=clientId";
        url += "&openid.ex.get_spec_secret=y";
        url += "&openid.ex.get_service_ticket=y";
        url += "&openid.mode=checkid_setup";
        url += "&openid.ex.client_secret=clientSecret";
        url += "&openid.ex.get_oauth_access_token=y";

        HttpRequest httpRequest = new HttpRequest(CMOkHttpClientFactory.getGlobalOkHttpClient());
        RequestContext requestContext = new RequestContext();
        requestContext.setType( HttpRequest.HttpType.GET);
        requestContext.setUrl(url);
        requestContext.addHeader("X-Requested-With", "XMLHttpRequest");
        ResponseContext responseContext = httpRequest.request(requestContext);

        Map dics = OpenIdUtils.parseResult(responseContext.getData());
        return LoginHandler.staticParseAuthentication(LoginHandler.staticCreateAuthentication(), null, dics);
    }

    public static String getDiskUrl(String fileId){
        if( TextUtils.isEmpty(fileId)){
            return fileId;
        }
        if( !fileId.startsWith("http://") &&
                !fileId.startsWith("https://")){
            return ATCompileUtil.DISK_URL + fileId;
        }
        else{
            return fileId;
        }
    }

    public static String getHomeAppUrl(String image){
	return ImagePathUtils.verifyUri(image);
    }

    /**
     * @param path JSON数组，第一项含 "filePath", "diskId", "name"；或普通路径
     */
    public static String getFileUrl(String path) {
        // STORE-scheme URIs are first turned into file-storage URLs.
        String result = getDownloadUrlByScheme(path);
        try{
            // When the value is a JSON array, the first item's filePath, diskId and name are
            // URL-encoded into the download endpoint's query. Missing fields become empty strings,
            // and an empty array falls to the catch.
            JSONArray array = new JSONArray(result);
            JSONObject json = array.getJSONObject(0);
            String filePath = URLEncoder.encode(JsonUtil.getString(json, "filePath", ""));
            String fileId = URLEncoder.encode(JsonUtil.getString(json, "diskId", ""));
            String name = URLEncoder.encode(JsonUtil.getString(json, "name", ""));
            result = getDownloadFilePath() + filePath + "&fileId=" + fileId + "&name=" + name;
        }catch (Exception ex){
            // 不是JSON时按原路径处理
        }
        // Anything still lacking "://" is treated as a server path, keeping only the part before
        // the first "||". For example, "docs/a.pdf||extra" becomes the download URL plus
        // "docs/a.pdf".
        if (!TextUtils.isEmpty(result) && result.indexOf("://") == -1) {
            return getDownloadFilePath() + result.split("\\|\\|")[0];
        }
        return result;
    }

    public static String getDownloadUrlByScheme(String uri){
        // Only the STORE scheme is rewritten: its prefix is cropped off and the rest is passed to
        // FileStorageClient as a disk id. Every other scheme returns the input unchanged.
        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(uri);
        switch (scheme) {
            case STORE: {
                String diskId = scheme.crop(uri);
                uri = FileStorageClient.getInstance().makeGetFileUrl(diskId);
                break;
            }

        }
        return uri;
    }

    /**
     * 打包URL加上根目录
     */
    public static String packUrl(String url) {
        return packUrl(ATCompileUtil.UAM_URL, url);
    }

    public static String packUrl(String root, String url){
        return RequestContext.packUrl(root, url);
    }

    /**
     * 发送 GET 请求
     */
    public static JSONObject doRequest(String url) throws Exception {
        return doRequest(url, HttpRequest.HttpType.GET, null, null);
    }
    /**
     * 发送请求
     */
    public static JSONObject doRequest(String url,
                                       HttpRequest.HttpType type,
                                       Object param,
                                       Method.Action1E<RequestContext> initContext
    ) throws Exception {
        // Defaults to a retry count of 3 and no retry record.
        return doRequest(url, type, param, initContext,3, null, false);
    }

    public static JSONObject doRequest(String url, HttpRequest.HttpType type, Object param, Method.Action1E<RequestContext> initContext, int maxTry,
                                       String retryCode, boolean useRetry) throws HttpRequestClientException, JSONException {
        return doRequest(url, type, param, initContext, maxTry, retryCode, useRetry, null);
    }
    public static JSONObject doRequest(String url,
                                       HttpRequest.HttpType type,
                                       Object param,
                                       Method.Action1E<RequestContext> initContext,
                                       int maxTry,
                                       String retryCode,
                                       boolean useRetry,
                                       OObject<ResponseContext> outResponse
    ) throws HttpRequestClientException, JSONException {
        JSONObject result = null;
        // An empty body yields null; otherwise the body must be a JSON object. An OData d wrapper
        // is unwrapped, so {"d":{"x":1}} returns {"x":1}, while {"x":1} is returned whole.
        String json = doRequestCore(url, type, param, initContext, maxTry, retryCode, useRetry,outResponse);
        if (!TextUtils.isEmpty(json)) {
            result = new JSONObject(json);
            if(result.has("d")){
                result = result.getJSONObject("d");
            }
        }
        return result;
    }

    /**
     * 发送Get请求
     */
    public static String doRequestCore(String url) throws Exception {
        return doRequestCore(url, HttpRequest.HttpType.GET, null, null);
    }

    /**
     * 发送请求
     */
    public static String doRequestCore(String url,
                                       HttpRequest.HttpType type,
                                       Object data,
                                       Method.Action1E<RequestContext> initContext
    ) throws Exception {
        return doRequestCore(url, type, data, initContext, 3, null, false, null);
    }
    
    public static String doRequestCore(String url,
                                       HttpRequest.HttpType type,
                                       Object data,
                                       Method.Action1E<RequestContext> initContext,
                                       int maxTry,
                                       String retryCode,
                                       boolean useRetry,
                                       OObject<ResponseContext> outResponse
    ) throws HttpRequestClientException {
        try {
        	
        	// The main thread is refused; this exception is caught below and reaches the caller
        	// wrapped in HttpRequestClientException.
        	if(Looper.myLooper() == Looper.getMainLooper()){
        		throw new NetworkOnMainThreadException();
        	}
        	
            IAuthApi authApi = ModuleApiManager.getAuthApi();

            // Resolves url with UAM_URL through RequestContext.packUrl; the packed form is also
            // what a retry record stores.
            url = packUrl(url);

            if(data!=null) {
                LogPrint.warning(TAG, "PARAM:"+data.getClass().getSimpleName());
            }
            // A POST with no body gets a placeholder map holding key and value, so POST never goes
            // out with null data.
            if(data==null && type == HttpRequest.HttpType.POST){
                Map<String, String> dic = new HashMap<String, String>();
                dic.put("key", "value");
                data = dic;
            }
            
            // createHttpClient performs a sign-in before each request.
            HttpRequest httpRequest = createHttpClient();

            RequestContext requestContext = createRequestContext();
            // maxTry is handed to HttpRequest as the retry count; this method itself retries at
            // most once more below.
            requestContext.setRetryCount(maxTry);
            requestContext.setUrl(url);
            requestContext.setType(type);
            requestContext.setData(data);
            // Adds the user id to the cache key while signed in.
            if(authApi.isLogin()){
                requestContext.setCacheExtraKey(authApi.getLoginInfo().getUserId());
            }

            // PUT and POST get application/json; other methods get text/json unless a Content-Type
            // header is already present.
            if (type == HttpRequest.HttpType.PUT  || type == HttpRequest.HttpType.POST) {
                requestContext.addHeader("Content-Type", "application/json");
            }
            else{
                if(!requestContext.getHeaders().has("Content-Type"))
                    requestContext.addHeader("Content-Type", "text/json");
            }
            // initContext runs last, so it can change any header, the data or the retry count set
            // above.
            if(initContext != null)
                initContext.invoke(requestContext);

            ResponseContext responseContext = null;
            try{
                responseContext = httpRequest.request(requestContext);
            }catch (Exception ex){
                // 如果配置了请求次数，则递减请求次数并再次请求
                if( requestContext.getRetryCount() <= 0){
                    throw ex;
                }
                requestContext.setRetryCount(requestContext.getRetryCount() - 1);
                responseContext = httpRequest.request(requestContext);
            }

            // The raw response is handed out before the status check, so callers get it even when
            // an error is thrown below.
            if(outResponse != null){
                outResponse.set(responseContext);
            }
            // Token过期，
            // 如果添加了token_expired头则尝试更新token
            // 如果updateToken失败，则尝试updateRefreshToken
            try{
                // A token_expired header triggers a refresh for later requests. This response is
                // still processed as received, and refresh errors are only logged.
                boolean token_expired = JsonUtil.getBoolean(responseContext.getHeaders(), "token_expired");
                if(token_expired){
                    updateToken();
                }
            }catch (Throwable ex){
                ex.printStackTrace();
            }

            int statusCode = responseContext.getStatusCode();
            LogPrint.debug(TAG, "STATUSCODE:" + statusCode);

            String responseText = null;
            // An unreadable body is logged and treated as null text.
            try {
                responseText = responseContext.getResponseText();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(responseText )){
                LogPrint.debug(TAG, "RESPONSE:" + responseText);
            }

            // Non-success responses become HttpRequestClientException carrying the status code and
            // body, with a localized message naming the code.
            if (!responseContext.isSuccess()) {

                throw new HttpRequestClientException(statusCode, responseText,
                        new Exception(StringUtil.format(UITools.getLocaleTextResource(R.string.return_code), statusCode + "")));
            }
            return responseText;
        }catch (AuthenticationException ex){
            ex.printStackTrace();
            throw new HttpRequestClientException(ex);
        }catch (OutOfMemoryError ex){
            // Out-of-memory is reported to the user by a toast and turned into an ordinary request
            // failure.
            ex.printStackTrace();
            String errorMsg = UITools.getLocaleTextResource(R.string.oom_close_retry);
            CMBaseApplication.Instance.postToast(errorMsg, Toast.LENGTH_LONG);
            throw new HttpRequestClientException(new Exception(errorMsg));
        } catch (Exception ex) {
            ex.printStackTrace();
            // With useRetry, every other failure, including the status error thrown above, is
            // recorded in HttpRetry under retryCode before rethrowing.
            if(useRetry){
                HttpRetry.record(retryCode, url, type, data);
            }
            // Already-wrapped failures are rethrown unchanged so their status code and body
            // survive.
            if(ex instanceof HttpRequestClientException){
                throw (HttpRequestClientException)ex;
            }
            throw new HttpRequestClientException(ex);
        }
    }

    public static String uploadFile(byte[] bytes) throws Exception{

        // Posts the bytes as a form field named file with usefileserver=1. Returns the server's
        // filePath, or null when success is false; a missing success or filePath key throws
        // JSONException.
        List<FormItem> formItems = new ArrayList<>();
        ByteArrayFormItem formItem = new ByteArrayFormItem("file", bytes);
        formItems.add(formItem);

        LogPrint.debug("MyTest",  TAG + "->" + getUploadFilePath());
        JSONObject result = doRequest(getUploadFilePath() + "?usefileserver=1", HttpRequest.HttpType.FORM, formItems, null);
        LogPrint.debug("MyTest", TAG + "->" + result.toString());

        if(result.getBoolean("success")){
            return result.getString("filePath");
        }
        else{
            return null;
        }
    }

    public static boolean isStartWithHTTP(String string) {
	return string.toLowerCase().startsWith("http://")||string.toLowerCase().startsWith("https://");
    }

    //http请求异常包装类
    public static class HttpRequestClientException extends Exception{
        /**
         * Stays -1 when the failure did not come from an HTTP status.
         */
        public int httpCode = -1;
        public String responseText;
        public Exception innerException;

        public HttpRequestClientException(int httpCode, String text, Exception innerException){
            super();
            this.httpCode = httpCode;
            this.responseText = text;
            this.innerException = innerException;
        }

        public HttpRequestClientException(Exception innerException){
            super();
            this.innerException = innerException;
        }

        @Override
        public String getMessage() {
            // The message comes from the wrapped exception, since super() is called without one.
            return innerException.getMessage();
        }
    }

    /**
     * 请求异步任务
     */
    public static class HttpRequestClientAsyncTask extends AsyncTask<Void, Void, JSONObject> {
        protected String serverUrl = null;
        protected Object param = null;
        protected HttpRequest.HttpType type;
        protected Method.Action1E<RequestContext> initRequest = null;

        /**
         * Set by doInBackground on failure and read in onPostExecute to pick the callback.
         */
        protected Exception ex = null;

        public HttpRequestClientAsyncTask(String serverUrl, HttpRequest.HttpType type, Object param) {
            this(serverUrl, type, param, null);
        }

        public HttpRequestClientAsyncTask(String serverUrl, HttpRequest.HttpType type, Object param, Method.Action1E<RequestContext> initRequest) {
            this.serverUrl = serverUrl;
            this.type = type;
            this.param = param;
            this.initRequest = initRequest;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Runs the request on the background thread and keeps any exception instead of
            // throwing it; a null result can also mean an empty successful response.
            try {
                JSONObject result = null;
                result = doRequest(serverUrl, type, param, initRequest);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                ex = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // On the UI thread exactly one of handleSuccess or handleFail runs, followed by
            // handleComplete.
            if (ex == null) {
                handleSuccess(result);
            } else {
                handleFail(ex);
            }
            handleComplete();
        }

        /**
         * Hooks for subclasses; all three are empty by default.
         */
        public void handleSuccess(JSONObject result) {

        }

        public void handleFail(Exception ex) {

        }

        public void handleComplete() {

        }
    }
    
    public static class AuthException extends Exception{

        public AuthException(String message) {
            super(message);
        }

        public AuthException(Throwable ex){
            // Keeps the cause's message as its own, so rewrapping an AuthException preserves its
            // text.
            super(ex.getMessage(), ex);
        }
    }
    
    /**
     * Nested type distinct from android.os.NetworkOnMainThreadException; references in this class
     * resolve to this one.
     */
    public static class NetworkOnMainThreadException extends RuntimeException{
    	
    }
}
