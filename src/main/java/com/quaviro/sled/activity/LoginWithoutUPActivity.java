/*
 * Signs in without a user name or password. remoteLogin calls HttpRequestClient.login with null
 * credentials in automatic mode, checks and binds the device if needed, then fetches the current
 * user and checks it against the build's internal or external user rule. login() runs this on a
 * worker thread and, on success, starts a contact sync and opens the main screen when base data
 * exists, or opens SyncDataActivity first otherwise. The static counter loginTime identifies each
 * attempt: cancelLogin increments it, and remoteLogin and the final view reset compare it with the
 * value captured at start. A cancelled attempt therefore stops at its next check and leaves the
 * views alone.
 */
package com.quaviro.sled.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.Credentials;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithoutUPActivity extends CMBaseActivity {
	
	protected View loginLayout;
	protected View loginingTextLayout;
	protected View cancelLayout;
	
	protected SharedPrefManager spm;
	
	/**
	 * loginTime is static, so every instance of this activity shares it as the attempt counter.
	 */
	protected static int loginTime = 0;
	/**
	 * autoLogin is static too, so only the first activity created after app start can trigger the
	 * automatic login.
	 */
	protected static boolean autoLogin = true;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.login_without_up_activity);
		
		spm = SharedPrefManager.getInstance(this);
		
		long timeNow = System.currentTimeMillis();
		// For example, an activity created 4000 ms after app start gets 4000 < 10000 with
		// autoLogin true and logs in once. A later recreation finds autoLogin false and does not
		// log in again.
		if(timeNow - CMBaseApplication.appStartTime < 10*1000L && autoLogin){//in 10 seconds
			autoLogin = false;
			login();
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		loginingTextLayout = findViewById(R.id.logining_text_layout);
		loginLayout = findViewById(R.id.login_layout);
		cancelLayout = findViewById(R.id.cancel_layout);
		
		// The views are reset only after all three lookups, because resetViews dereferences them.
		resetViews();
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		loginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelLogin();
			}
		});
	}
	
	protected void resetViews(){
		loginLayout.setVisibility(View.VISIBLE);
		cancelLayout.setVisibility(View.INVISIBLE);
		loginingTextLayout.setVisibility(View.INVISIBLE);
	}
	
	protected void login(){
		loginLayout.setVisibility(View.INVISIBLE);
		cancelLayout.setVisibility(View.VISIBLE);
		loginingTextLayout.setVisibility(View.VISIBLE);
		
		new Thread(){
			@Override
			public void run() {
				// The counter is captured before any network call, so a cancel during the call
				// shows up as a mismatch afterwards.
				final int curLoginTime = loginTime;
				try {
					
					remoteLogin(curLoginTime, new Method.Action1E<JSONObject>() {
						
						@Override
						public void invoke(JSONObject userInfo) throws Exception {
							
							String id = userInfo.getString("id");
							SharedPrefManager.getInstance(CMBaseApplication.Instance).setIsApnsForceLogin(true);
							boolean hasBase = AuthManager.hasBaseData(id);
							if(hasBase){
								// When base data exists, the sync runs on a separate plain thread
								// and the main screen opens without waiting for it.
								new Thread(){
									public void run() {
										try {
											ModuleApiManager.getContactApi().syncData();
										} catch (Exception e) {
											e.printStackTrace();
										} catch(Throwable e){
											e.printStackTrace();
										}
									};
								}.start(); 
								goMainActivity();
							}else{
								// The sync screen receives loginTime as read at this moment. The
								// main screen opens only if that screen returns RESULT_OK.
								Intent intent = new Intent(LoginWithoutUPActivity.this, SyncDataActivity.class);
								intent.putExtra("loginId", "");
								intent.putExtra("userId", id);
								intent.putExtra("loginNumId", loginTime);
								startActivityForResult(intent, new ActivityResultAction() {
									
									@Override
									public void run(Integer requestCode, Integer resultCode, Intent data) {
										if(resultCode == RESULT_OK){
											goMainActivity();
										}
									}
								});
							}
						}
					});
					// After a normal return the thread waits one second before the views are
					// reset. An exception skips the wait and resets at once.
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A cancel after this attempt began has changed loginTime, so a stale
						// attempt does not touch views that may belong to a newer one.
						if(curLoginTime != loginTime)
							return;
						resetViews();
					}
				});
			}
		}.start();
	}
	
	protected void goMainActivity(){
		Intent intent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(getActivity());
		getActivity().startActivity(intent);
		finish();
	}
	
	protected void cancelLogin(){
		resetViews();
		loginTime++;
	}
	
	protected void remoteLogin(final int curTime, Method.Action1E<JSONObject> callback) throws Exception{
		// With no network a toast is shown and the callback is never invoked, so login() just
		// resets the views.
		if(!NetworkUtil.checkNetwork(this)){
			CMBaseApplication.Instance.postToast(NetworkUtil.NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG);
			return;
		}
		boolean ok = false;
		String errorString = null;
		try {
			ok = HttpRequestClient.login(null, null, Credentials.LoginMode.auto,ATCompileUtil.AuthType.WITHOUT_UP,false);
		} catch (Exception e) {
			e.printStackTrace();
			// Only UnknownHostException and the two auth exceptions set a message. Other
			// exceptions leave errorString null, and the generic sync-failure text is used below
			// when ok is false.
			if(e instanceof UnknownHostException)
				errorString = UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry);
			if(e instanceof AuthenticationException || e instanceof HttpRequestClient.AuthException)
				errorString = e.getMessage();
		}
		
		// The counter is re-checked around each blocking step so a cancel between steps stops the
		// chain before anything else is posted or stored.
		if(curTime != loginTime)
			return;
		
		if(!ok && TextUtils.isEmpty(errorString))
			errorString = UITools.getLocaleTextResource(R.string.login_sync_fail);
		
		if(!TextUtils.isEmpty(errorString)){
			CMBaseApplication.Instance.postToast(errorString, Toast.LENGTH_LONG);
			return;
		}
		
		if(curTime != loginTime)
			return;
		
		Object result[] = getDeviceStatus(this);
		
		if(curTime != loginTime)
			return;
		
		// result[0] holds an autoboxed Boolean, so equals(false) is true only for a failed check.
		if(result[0].equals(false)){
			CMBaseApplication.Instance.postToast((String)result[1], Toast.LENGTH_LONG);
			return;
		}
		
		if(curTime != loginTime)
			return;
		
		result = getCurUserInfoSuccess(this);
		
		if(curTime != loginTime)
			return;
		
		if(result[0].equals(false)){
			CMBaseApplication.Instance.postToast((String)result[1], Toast.LENGTH_LONG);
			return;
		}
		
		// Index 2 exists only in the success array built by getCurUserInfoSuccess.
		JSONObject userInfo = (JSONObject)result[2];

		// Login state is stored before the callback runs, and an exception in either step is
		// caught in login().
		finishLogin(userInfo);
		callback.invoke(userInfo);
	}
	
	protected void finishLogin(JSONObject userInfo) throws JSONException{
		String name = userInfo.getString("name");
		String id = userInfo.getString("id");
		
		AuthManager.loginSuccess(id, name, "");
		spm.setLoginName(name);
		spm.setLoginUserId(id);
		spm.setLoginPwd("");

		AuthManager.loginSuccess(false);
	}
	
	/**
	 * Returns {Boolean ok, String error}. Without HAS_DEVICE_SECURITY it returns {true, null} with
	 * no request. Statuses 0 and 2 try to bind the device, 1 passes, 3 to 7 each map to their own
	 * message, and any other value gives the generic device-data failure. For example, status 5
	 * yields {false, beyond_device_num text}.
	 */
	public static Object[] getDeviceStatus(Context context){
		boolean isOk = true;
		String errorMessage = null;
		if(ATCompileUtil.ATGlobal.HAS_DEVICE_SECURITY){
			int status = HttpRequestClient.getDeviceStatus();
			if(status == 0){ // 设备不存在
				isOk = HttpRequestClient.bindDevice();
				if(!isOk)
					errorMessage = context.getText(R.string.login_sync_fail).toString();
			}else{
				if(status == 1){ // 检查成功 无后续操作
					
				}else if(status == 2){ // 未绑定 进入绑定流程
					isOk = HttpRequestClient.bindDevice();
					if(!isOk)
						errorMessage = context.getText(R.string.login_sync_fail).toString();
				}else if(status == 3){ // 禁止登录
					isOk = false;
					errorMessage = UITools.getLocaleTextResource(R.string.forbid_login_msg);
				}else if(status == 4){ // 失效
					isOk = false;
					errorMessage = UITools.getLocaleTextResource(R.string.device_lose);
				}else if(status == 5){ // 超限
					isOk = false;
					errorMessage = UITools.getLocaleTextResource(R.string.beyond_device_num);

				}else if(status == 6){ // 用户不存在
					isOk = false;
					errorMessage = UITools.getLocaleTextResource(R.string.user_does_not_exist)+"。" ;

				}else if(status == 7){ // 服务异常
					isOk = false;
					errorMessage = UITools.getLocaleTextResource(R.string.serve_exception);
				}else{
					isOk = false;
					errorMessage = UITools.getLocaleTextResource(R.string.get_device_data_fail);
				}

			}
		}
		return new Object[]{isOk, errorMessage};
	}
	
	/**
	 * Returns {false, message} or {true, null, userJson}, using the first element of "results".
	 * CommonStatic.currUserJson is set before the org check, so it holds the user even when
	 * rejected. A missing orgType counts as 1, so on an IS_GZMTR_EXTERNAL build such a user is
	 * rejected with the app name formatted into the message. Any exception while reading the
	 * response falls through to the generic failure.
	 */
	protected static Object[] getCurUserInfoSuccess(Context context) {
		try {
			JSONObject retJSON = HttpRequestClient
					.getContextUser();
			JSONArray resultJson = retJSON.getJSONArray("results");
			JSONObject userJson = resultJson.getJSONObject(0);
			String id = userJson.getString("id");
			if (id == null || id.equals("")) {
				return new Object[]{false, context.getText(R.string.login_sync_fail).toString()};
			} else {
				// 用户信息不为空

				CommonStatic.currUserJson = userJson;
				int orgType = JsonUtil.getInteger(userJson, "orgType", Integer.valueOf(1));
				if(orgType == 1 && ATCompileUtil.IS_GZMTR_EXTERNAL){
					return new Object[]{false, StringUtil.format(UITools.getLocaleTextResource(R.string.internal_user_not_use), UITools.getLocaleTextResource(R.string._app_name))};
				}else if(orgType == 2 && !ATCompileUtil.IS_GZMTR_EXTERNAL){
					return new Object[]{false, StringUtil.format(UITools.getLocaleTextResource(R.string.external_user_not_use), UITools.getLocaleTextResource(R.string._app_name))};
				}
				return new Object[]{true, null, userJson};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Object[]{false, context.getText(R.string.login_sync_fail).toString()};
	}


}
