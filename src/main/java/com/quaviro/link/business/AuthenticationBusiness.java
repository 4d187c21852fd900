/*
 * Handles account and device-binding calls: requesting a password reset, binding or unbinding this
 * device, and caching the user's bound-device list locally. The password reset uses its own Apache
 * HttpClient with redirect handling off, while the device calls go through the shared
 * HttpRequestClient. bindDeviceStatus reads this device's status code from the server and then
 * binds through bindDeviceWithStatus, does nothing, or throws a CustomException with a localized
 * message. Server replies are wrapped in DataResult, whose success flag, result and message drive
 * each outcome, and the bind flag reaches the caller through the OObject holder.
 */
package com.quaviro.link.business;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;

import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DeviceModel;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationBusiness {

	/**
	 * 忘记密码申请
	 */
	public static boolean applyForgetPassward(String loadId, String email) throws Exception{
		// Starts as the generic localized failure and is replaced by the server's message when the
		// reply reports no success.
		String errmsg = UITools.getLocaleTextResource(R.string.request_failed_try_again);
		try {
			JSONObject result = getNewPwd(loadId, email);
			if (result == null) {
				throw new Exception(errmsg);
			}
			// The getpassword field carries the DataResult payload; on success the method returns
			// true at once.
			DataResult<String> dataResult = new DataResult<String>(result.getString("getpassword"));
			if(dataResult.isS()){
				String msg = dataResult.getR();
				return true;
			}
			errmsg = dataResult.getM();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		throw new Exception(errmsg);
	}
	
	/**
	 * 获取新密码
	 * @param loginid
	 * @param email
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * @throws UnrecoverableKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static JSONObject getNewPwd(String loginid, String email)
			throws KeyStoreException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, IOException{
		
		// URLEncoder.encode(String) uses the platform default charset, and a null loginid or email
		// throws here before any request is made.
		String pattern= "odata/getpassword?loginId=" + URLEncoder.encode(loginid)
					            + "&email=" + URLEncoder.encode(email) + "&$format=json";

		String url = HttpRequestClient.packUrl( pattern );
		
		HttpParams params = new BasicHttpParams(); 
		// With redirect handling off, a redirect reply is read as-is instead of being followed.
		params.setParameter(ClientPNames.HANDLE_REDIRECTS, false); 
		// A new client and connection manager are built on every call, with plain sockets on port
		// 80 and the default SSL socket factory on port 443.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
		schemeRegistry.register(new Scheme("https",sf,443));
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
		DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);
		
		StringBuilder builder = new StringBuilder();
		HttpGet get = new HttpGet(url);
	    get.setHeader("version", ATCompileUtil.TAG);
	    try {
			HttpResponse response = httpClient.execute(get);

			String line;
			// Lines are joined without their line breaks, which does not affect JSON parsing. The
			// reader uses the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			line = reader.readLine();
			while(line != null){
				builder.append(line);
				line = reader.readLine();
			}
			
			JSONObject jsonObject = new JSONObject(builder.toString());
			// Only the object inside the OData "d" wrapper is returned.
			jsonObject = jsonObject.getJSONObject("d");
			
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including network or parse errors, ends up here; applyForgetPassward then
		// gets null and throws its failure message.
		return null;
		
	}

	/**
	 * Posts this device's id, model and IMEI, and on success stores the returned bind flag in
	 * bindFlagObject and returns true. A server-side failure is thrown as CustomException but
	 * caught by this method's own handler, so callers only see false, with the stack trace logged.
	 */
	public static boolean bindDeviceWithStatus(OObject<String> bindFlagObject){
		boolean flag = false;
		String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance);
		String deviceType = DeviceUniqueIdFactory.getPhoneModel();
		String url = "odata/bindDeviceWithStatus?$format=json";
		try {
			JSONObject data = new JSONObject();
			data.put("deviceId",deviceId);
			data.put("deviceType",deviceType);
			data.put("deviceIMEI", CMBaseApplication.getDeviceInfo().get("imei"));
			JSONObject json = HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, data, null);
			LogPrint.debug("bindDevice:"+json.toString());
			// The bindDeviceWithStatus field holds JSON as a string, so it is parsed a second time
			// before DataResult reads it.
			JSONObject jsresult = new JSONObject(json.getString("bindDeviceWithStatus"));
			DataResult<String> result = new DataResult<>();
			result.init(jsresult);
			if (result.isS()) {
				bindFlagObject.set(result.getR());
				flag = true;
			} else {
				throw new CustomException(result.getM());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Does nothing unless HAS_DEVICE_SECURITY is set. Status 1 passes, 0 and 2 trigger a bind
	 * whose failure throws different messages, 3 to 7 each throw their own message, and any other
	 * code throws the generic device-data failure.
	 */
	protected void bindDeviceStatus(OObject<String> bindFlags) throws CustomException {
		if (ATCompileUtil.ATGlobal.HAS_DEVICE_SECURITY) {
			int flag = HttpRequestClient.getDeviceStatus();
			switch (flag) {
				case 0:
					if (!bindDevice(bindFlags)) {
						throw new CustomException(UITools.getLocaleTextResource(R.string.bind_device_fail));
					}
					break;
				case 1:
					break;
				case 2:
					if (!bindDevice(bindFlags)) {
						throw new CustomException(UITools.getLocaleTextResource(R.string.request_failed_try_again));
					}
					break;
				case 3:
					throw new CustomException(UITools.getLocaleTextResource(R.string.forbid_login_msg));
				case 4:
					throw new CustomException(UITools.getLocaleTextResource(R.string.device_lose));
				case 5:
					throw new CustomException(UITools.getLocaleTextResource(R.string.beyond_device_num));
				case 6:
					throw new CustomException(UITools.getLocaleTextResource(R.string.user_does_not_exist) + "。");
				case 7:
					throw new CustomException(UITools.getLocaleTextResource(R.string.serve_exception));
				default:
					throw new CustomException(UITools.getLocaleTextResource(R.string.get_device_data_fail));
			}
		}
	}

	/**
	 * Instance wrapper over the static bindDeviceWithStatus so bindDeviceStatus can call it.
	 */
	private boolean bindDevice(OObject<String> bindFlag){
		boolean bindResult = AuthenticationBusiness.bindDeviceWithStatus(bindFlag);
		if (bindResult)
			return true;
		return false;
	}

	/**
	 * Returns the server's unbindDevice boolean, and false when that field is missing or any error
	 * occurs.
	 */
	public static boolean unbindDevice() {
		boolean flag = false;
		String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance);
		String url = "odata/unbindDevice?$format=json&deviceId="+deviceId;
		try {
			JSONObject json = HttpRequestClient.doRequest(url);
			LogPrint.debug("unbindDevice:"+json.toString());
			if (json.has("unbindDevice")) {
				flag = json.getBoolean("unbindDevice");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Fetches devices with status=1 and saves each one into the local DeviceModel store. It
	 * returns true even when listDevice is absent. If an error hits mid-list, devices saved before
	 * it stay saved and the method returns false.
	 */
	public static boolean getBindDeviceList() {
		try {
			JSONObject json = HttpRequestClient.doRequest("odata/listDevice?$format=json&status=1");
			LogPrint.debug("getBindDeviceList:"+json.toString());
			if(json.has("listDevice")) {
				// listDevice arrives as a JSON string and is parsed into an array.
				JSONArray deviceListArray = new JSONArray(json.getString("listDevice"));
				for (int i = 0; i < deviceListArray.length(); i++) {
					JSONObject deviceObject = deviceListArray.getJSONObject(i);
					DeviceModel deviceModel = new DeviceModel();
					deviceModel.set_Id(deviceObject.getString("id"));
					deviceModel.setUser_id(deviceObject.getString("userId"));
					deviceModel.setUser_name(deviceObject.getString("userName"));
					deviceModel.setDevice_id(deviceObject.getString("deviceId"));
					deviceModel.setDevice_type(deviceObject.getString("deviceType"));
					deviceModel.setBind_date(deviceObject.getString("bindDate"));
					// status arrives as a string; a non-numeric value throws
					// NumberFormatException, which the catch below turns into false.
					deviceModel.setStatus(Integer.valueOf(deviceObject.getString("status")));
					DeviceModel.saveDeviceModel(deviceModel);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
