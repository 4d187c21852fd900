/*
 * Screen shown after login while account data is synced in the background. onCreate reads userId,
 * optionally moves the logo below the status bar, and starts a SyncDataThread whose hooks are
 * overridden to report the outcome. The thread runs a fixed sequence of module syncs, pushing
 * progress text to syncTextView through a throttling callback. On success it sets RESULT_OK and
 * opens the main activity; on error it toasts the cause and closes. finish() interrupts the
 * thread, and the Thread.sleep(0) calls between steps act as checkpoints: a pending interrupt
 * makes them throw, which ends the sequence through onCancel instead of onError.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.http.CommonServiceApi;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StatusBarUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 登陆，同步数据过程中的页面
 * 
 */
public class SyncDataActivity extends CMBaseActivity {
	/**
	 * Tapping this layout cancels the sync through cancel().
	 */
	protected View cancelLayout;
	/**
	 * Login user id from the intent, used for the microblog account sync.
	 */
	protected String userId;
	protected TextView syncTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userId");
		setContentView(R.layout.activity_sync_data_layout);

		// Lowers the logo by the status bar height, e.g. a top margin of 40 plus a 24-pixel bar
		// becomes 64.
		if(ATCompileUtil.ATGlobal.STATUS_BAR_COLOR_ENABLED) {
			ImageView logoImageView = (ImageView) findViewById(R.id.logo);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) logoImageView.getLayoutParams();
			LogPrint.debug("SyncDataActivity", params.topMargin);
			params.setMargins(params.leftMargin, params.topMargin + StatusBarUtil.getStatusBarHeight(this),
					params.rightMargin, params.bottomMargin);
			logoImageView.setLayoutParams(params);
			LogPrint.debug("SyncDataActivity", params.topMargin);
			StatusBarUtil.setStatusBarDar(this);
		}
		
		// These hooks are called from the sync thread, not the UI thread; the error toast is
		// posted through the application instance.
		syncDataThread = new SyncDataThread(){
			@Override
			protected void onError(Throwable e) {
				super.onError(e);
				// Error text is the fixed sync-failure string, plus a newline and the exception
				// message when that message is non-empty.
				String error = getText(R.string.login_sync_fail).toString();
				if(!TextUtils.isEmpty(e.getMessage()))
					error +=  "\n" + e.getMessage();
				CMBaseApplication.Instance.postToast(error, Toast.LENGTH_LONG);
				finish();
			}
			
			@Override
			protected void onFinish() {
				super.onFinish();
				Intent intent = new Intent();
				SyncDataActivity.this.setResult(RESULT_OK, intent);
				Intent mainIntent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(SyncDataActivity.this);
				mainIntent.putExtra("isFromSyncActivity", true);
				startActivity(mainIntent);
				finish();
			}
		};
		// The field is assigned before start, so finish() can always reach the thread to interrupt
		// it.
		syncDataThread.start();
	}
	
	class SyncDataThread extends Thread {
		@Override
		public void run() {
			super.run();

			try {
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();

				if(ATCompileUtil.MICROBLOG_ENABLED) {
					ModuleApiManager.getMicroblogApi().syncBlogAccountData(userId);
					// sleep(0) does not pause; it only throws if the thread was interrupted.
					Thread.sleep(0);

					ModuleApiManager.getMicroblogApi().syncBlogLabels(true);
					Thread.sleep(0);
				}
				ModuleApiManager.getDiscoveryApi().syncLinkExtend();
				// Throttles progress text updates to at most one per interval
				Method.Action1<String> progressUpdate = new Method.Action1<String>() {
					protected long lastChangedTime = 0;
					protected long interval = 200;
					protected Runnable delayRunnable;
					@Override
					public void invoke(final String text) {

						long now = System.currentTimeMillis();
						if(delayRunnable != null)
							syncTextView.removeCallbacks(delayRunnable);
						// Strictly greater than the interval; the first call always passes because
						// lastChangedTime starts at 0.
						if(now - lastChangedTime > interval) {
							lastChangedTime = now;

							syncTextView.post(makeChangeTextRunnable(text));
						}
						else {
							syncTextView.postDelayed(delayRunnable = new Runnable() {
								@Override
								public void run() {
									delayRunnable = null;
									syncTextView.setText(text);
								}
							}, 200);
						}
					}

					protected Runnable makeChangeTextRunnable(final String text) {
						return new Runnable() {
							@Override
							public void run() {
								syncTextView.setText(text);
							}
						};
					}
				};

				ModuleApiManager.getContactApi().syncData(progressUpdate);

				//栏目同步
				CommonServiceApi.syncInteractionNodes();
				//模块同步
				CommonServiceApi.syncUdsModules();

				//同步企业通信录人员
				ModuleApiManager.getContactApi().getSelfEnterpriseSync(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode());
				
				XmlConfig.tryLoadIndiviConfig();
				
				//处理一些需要登陆后设置的data数据
				SharedPrefManager manager = SharedPrefManager.getInstance(SyncDataActivity.this);
				// This local shadows the userId field and comes from the login info, not the
				// intent.
				String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
				manager.setLastAppVersion(userId, AppGlobal.versionCode);
				
				Thread.sleep(0);
				
				//安装内置应用
				if (ATCompileUtil.ATApp.BUILT_IN_APPS != null && ATCompileUtil.ATApp.BUILT_IN_APPS.size() > 0) {
					IAppApi appApi = ModuleApiManager.getAppApi();
					for (HashMap<String, String> item : ATCompileUtil.ATApp.BUILT_IN_APPS) {
						//是否登录时安装
						String installOnLogin = item.get("installOnLogin");
						if("1".equals(installOnLogin)) {
							String appCode = item.get("appCode");
							if (!appApi.isExistsApp(getActivity(), appCode)) {
								AppModel app = appApi.getAppModel(getActivity(), appCode);
								String downloadUrl = HttpRequestClient.getFileUrl(app.getDownloadUrl());
								app.setDownloadUrl(downloadUrl);

								progressUpdate.invoke(UITools.getLocaleTextResource(R.string.installing_app) + ":" + app.getName());
								appApi.installApp(getActivity(), app);
								app.save();
								Thread.sleep(0);
							}
						}
					}
				}
				Thread.sleep(0);

				progressUpdate.invoke(UITools.getLocaleTextResource(R.string.installing_app));
				ModuleApiManager.getAppApi().preInstallApps(getActivity());
				Thread.sleep(0);

				// Reached only if every step above completed without throwing.
				onFinish();
			} catch (InterruptedException e) {
				e.printStackTrace();
				onCancel();
			} catch (Throwable e) {
				e.printStackTrace();
				onError(e);
			}
		}

		/**
		 * The three hooks do nothing by default; the instance built in onCreate overrides onFinish
		 * and onError.
		 */
		protected void onFinish() {

		}

		protected void onCancel() {

		}

		protected void onError(Throwable e) {

		}
	}
	
	protected SyncDataThread syncDataThread;

	/**
	 * Empty override so the base class applies no status bar tint here.
	 */
	@Override
	protected void initTintStatusBar(int colorResource) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		CMBaseApplication.setNeedStartScreenLock(false);
	}

	@Override
	protected void initViews() {
		super.initViews();
		syncTextView = (TextView)findViewById(R.id.sync_text_view);
		cancelLayout = findViewById(R.id.cancel_layout);

		syncTextView.setTextColor(ATCompileUtil.ATLogin.SYNC_TEXT_COLOR);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});
	}
	
	/**
	 * Sets RESULT_CANCELED, then finish() stops the sync thread.
	 */
	protected void cancel() {
		Intent intent = new Intent();
		SyncDataActivity.this.setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	/**
	 * The interrupt comes before the real finish so the thread stops at its next checkpoint
	 * instead of running on after the screen closes.
	 */
	@Override
	public void finish() {
		if(syncDataThread != null)
			syncDataThread.interrupt();
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		cancel();
		super.onBackPressed();
	}
}
