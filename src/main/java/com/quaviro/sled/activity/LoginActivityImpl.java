/*
 * Handles what happens on the login screen after authentication and on face-login error or cancel.
 * onLoginSuccess sends a user whose enterprise code is "sole.com" to a create-or-join-company
 * screen and re-enables the login form. Any other user goes to startNewActivity, which acts only
 * while LoginActivity.isLoading is set: it opens SyncDataActivity when the user has no base data,
 * or otherwise starts a background contact sync, loads a UI config, opens the main screen and
 * finishes the login activity. The face-login error and cancel paths log out, clear the login
 * info, reset the loading flag, cancel LoginThread and finish the activity on the UI thread. The
 * methods that take an Activity return early for a null, finishing or destroyed activity.
 */
package com.quaviro.sled.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class LoginActivityImpl implements ILoginActivity{

	// 同步数据
	public void syncData(final String userId) {

		// The contact sync runs on an RxJava IO thread with no observer callbacks. Any exception
		// or error from syncData is only printed, so a failed sync never stops the login hand-off.
		Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
				try
				{
					ModuleApiManager.getContactApi().syncData();
				} catch (Exception e)
				{
					e.printStackTrace();
				} catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}).subscribeOn(Schedulers.io())// 在IO线程传递并处理消息
				.subscribe();// 订阅
	}

	@SuppressLint("NewApi")
	@Override
	public void goMainActivity(Context context) {

		// The launcher module builds the main-screen Intent. Finishing the login activity is left
		// to the caller, as startNewActivity does right after this call.
		Intent intent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(context);
		context.startActivity(intent);
	}

	@SuppressLint("NewApi")
	public void startNewActivity(Activity context,String userId) {
		if (context == null || context.isFinishing()||context.isDestroyed())
			return;
		SharedPrefManager.getInstance(CMBaseApplication.Instance).setIsApnsForceLogin(true);
		boolean hasBase = AuthManager.hasBaseData(userId);
		// The whole hand-off only runs while a login is marked in progress, so a login that was
		// cancelled and had isLoading cleared makes this a no-op.
		if(LoginActivity.isLoading){
			// 如果处于登录用户列表时，需要先同步联系人数据
			if (!hasBase) {
                Intent intent = new Intent(context, SyncDataActivity.class);
	            intent.putExtra("userId", userId);
	            // Request code 11 lets the calling activity pick out the sync result. In this
	            // branch the login activity stays open and is not finished here.
	            context.startActivityForResult(intent, 11);
			}else{
				syncData(userId);
				DEnterpriseModel model = DEnterpriseModel.getEnterpriseByECode(SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode());
				// The enterprise-specific config is reloaded only when the stored ECode maps to a
				// model with an individual config and this user's changed flag is set. Clearing
				// the flag first means the toast and reload happen once per change.
				if (model != null&&model.getIndiviConfig()!=null&&/*再添加是否改变标记*/SharedPrefManager.getInstance(BaseApplication.Instance).getEnterpriseUIHasChange(context, ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
					SharedPrefManager.getInstance(BaseApplication.Instance).setEnterpriseUIHasChange(context,false, ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
					BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.update_ui_config), Toast.LENGTH_LONG);
					/*重新加载布局*/
					XmlConfig.tryLoadIndiviConfig();
					SharedPrefManager.getInstance(context).setLastAppVersion(userId,AppGlobal.versionCode);
				}
				else {
					// When there is no individual config or no recorded change, the default config
					// is loaded instead.
					XmlConfig.tryLoadConfig();
				}
				goMainActivity(context);
				context.finish();
			}
			// Both branches clear the loading flag and send a local broadcast with an empty
			// Intent, which has no action or extras.
			LoginActivity. isLoading = false;
			BaseApplication.Instance.sendLocalBroadcast(new Intent());
		}
	}

	// 登录成功后执行的操作
	@SuppressLint("NewApi")
	public void onLoginSuccess(final Activity activity, DUserModel user) {
		if (activity == null || activity.isFinishing()||activity.isDestroyed())
		{
			return;
		}
		if (!LoginActivity.isLoading) return;

		if ("sole.com".equals(user.getECode())) {
			Intent in = ModuleApiManager.getContactApi().makeCreateOrJoinCompanyFragmentIntent(activity);
			in.putExtra("title", UITools.getLocaleTextResource(R.string.welcome_to_use));
			activity.startActivity(in);
			// The login screen takes input again (its views and the loading flag reset) and
			// LoginThread is cancelled on the UI thread, the same thread the cancel path uses.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (activity instanceof LoginActivity) ((LoginActivity) activity).resetViews();
					LoginActivity.isLoading = false;
					LoginThread.cancel();
				}
			});
		}
		else {
			String userId = user.getUserId();
			startNewActivity(activity,userId);


		}
	}


	@SuppressLint("NewApi")
	@Override
	public void onFaceLoginError(final Activity activity, final Throwable e) {
		if (activity == null || activity.isFinishing() || activity.isDestroyed()){
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The raw exception message is passed in as the fallback text for
				// CustomException.formatMessage.
				String errorMsg = CustomException.formatMessage(e, e.getMessage());
				CMBaseApplication.Instance.postTopToast(errorMsg, Toast.LENGTH_LONG);
				// Because this code already runs on the UI thread, runOnUiThread inside
				// onFaceLoginCancel executes at once. Logout and finish therefore happen here, and
				// the following finishActivity finds the activity finishing and returns.
				onFaceLoginCancel(activity);
				finishActivity(activity);
				activity.overridePendingTransition(0, R.anim.fade_out); // 淡出退出动画
			}
		});
	}

	@SuppressLint("NewApi")
	private void finishActivity (Activity activity){
		// The guard makes repeated finish calls harmless, which the error path relies on when
		// cancel has already finished the activity.
		if (activity == null || activity.isFinishing() || activity.isDestroyed()){
			return;
		}
		activity.finish();
	}

	@SuppressLint("NewApi")
	@Override
	public void onFaceLoginCancel(final Activity activity) {
		if (activity == null || activity.isFinishing() || activity.isDestroyed()){
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Logout comes before the stored login info is cleared. The flag reset and thread
				// cancel follow, so a running login is stopped.
				ModuleApiManager.getAuthApi().logout();
				// 注销当前用户
				AuthManager.setLoginInfo(null);
				LoginActivity.isLoading = false;
				LoginThread.cancel();
				finishActivity(activity);
			}
		});
	}
}
