/*
 * Settings screen that chooses which data categories to sync and starts or cancels a sync run in
 * SyncService. Each switch writes its flag straight to SharedPrefManager. The sync button either
 * starts and binds the service behind a percentage dialog, or, when a run is active and bound,
 * stops it and unbinds. The service connection hands mHandler to the binder, and progress and
 * results come back as messages whose codes pick the UI state. On entry a run already in progress
 * is rebound so its messages reach this screen, and onDestroy detaches the handler and unbinds.
 */
package com.quaviro.sled.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.SyncService;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchView1;
import com.quaviro.sled.view.ViewUtil;

public class SyncFragmentNew extends CMBaseFragment implements View.OnClickListener, SwitchView1.OnCheckedChangedListener {
	private static final String TAG = "_SyncFragmentNew";
	private SharedPrefManager spm;
	private ProgressBar mProgressbar;
	private Button mSyncBtn;
	private Button mSyncProgressBtn;

	/**
	 * Binder stored in onServiceConnected. It is null until the first connection, and
	 * startMultipleTaskSync checks it before taking the cancel path.
	 */
	SyncService.SyncBind mSyncBind;
	/**
	 * Built and cached by createServiceConnection. It is set back to null after an explicit stop
	 * so the next start makes a fresh one.
	 */
	ServiceConnection mServiceConnection;

	private SwitchView1 userSwitch;
	private SwitchView1 groupSwitch;
	private SwitchView1 orgSwitch;
	private SwitchView1 serviceSwitch;
	private SwitchView1 appSwitch;
	private SwitchView1 blogSwitch;

	private LinearLayout userLlyt;
	private LinearLayout groupLlyt;
	private LinearLayout orgLlyt;
	private LinearLayout serviceLlyt;
	private LinearLayout appLlyt;
	private LinearLayout blogLlyt;
	/**
	 * Values of msg.what handled by mHandler. The _TOAST variants also show a message, and all but
	 * the progress and success-toast codes reset the screen through setLoadedStatus.
	 */
	public static final int SYNC_DATA_FAIL_CODE = 10;
	public static final int SYNC_DATA_FAIL_CODE_TOAST = 11;
	public static final int SYNC_DATA_SUCCESS_CODE = 12;
	public static final int SYNC_DATA_SUCCESS_CODE_TOAST = 13;
	public static final int CANCEL_SYNC_DATA_CODE = 14;
	public static final int SYNC_ING_DATA_CODE = 15;
	public static final int SYNC_DATA_PROGRESS_CODE = 16;
	/**
	 * Created only when a run is started from the button; otherwise null, so every use checks it
	 * first.
	 */
	protected ProgressDialog mProgressDialog;


	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
		spm = SharedPrefManager.getInstance(BaseApplication.Instance);
		return inflater.inflate(R.layout.activity_settings_sync_layout2, null);
	}


	@Override
	protected void initViews() {
		super.initViews();
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		mSyncBtn = (Button) findViewById(R.id.sync_btn);
		mSyncProgressBtn = (Button) findViewById(R.id.sync_progress);
		mSyncProgressBtn.setVisibility(View.GONE);

		userSwitch = (SwitchView1) findViewById(R.id.user_switch);
		groupSwitch = (SwitchView1) findViewById(R.id.group_switch);
		orgSwitch = (SwitchView1) findViewById(R.id.org_switch);
		serviceSwitch = (SwitchView1) findViewById(R.id.service_switch);
		appSwitch = (SwitchView1) findViewById(R.id.app_switch);
		blogSwitch = (SwitchView1) findViewById(R.id.blog_switch);

		userLlyt = (LinearLayout) findViewById(R.id.user_llyt);
		groupLlyt = (LinearLayout) findViewById(R.id.group_llyt);
		orgLlyt = (LinearLayout) findViewById(R.id.org_llyt);
		serviceLlyt = (LinearLayout) findViewById(R.id.service_llyt);
		appLlyt = (LinearLayout) findViewById(R.id.app_llyt);
		blogLlyt = (LinearLayout) findViewById(R.id.blog_llyt);

		// Rows for features switched off by the build flags are hidden, but their switches are
		// still loaded and still listen.
		serviceLlyt.setVisibility(ATCompileUtil.ATContact.HAS_ACCOUNT ? View.VISIBLE : View.GONE);
		appLlyt.setVisibility(ATCompileUtil.APP_ENABLED ? View.VISIBLE : View.GONE);
		blogLlyt.setVisibility(ATCompileUtil.MICROBLOG_ENABLED ? View.VISIBLE : View.GONE);

		View[] view = new View[]{userLlyt, groupLlyt, orgLlyt, serviceLlyt, appLlyt, blogLlyt};
		ViewUtil.setItemStyle(view, ViewUtil.BG_RES2);

		initData();
	}

	private void initData() {
		userSwitch.setChecked(spm.getUserData(), false);
		groupSwitch.setChecked(spm.getGroupData(), false);
		orgSwitch.setChecked(spm.getOrgData(), false);
		serviceSwitch.setChecked(spm.getServiceData(), false);
		appSwitch.setChecked(spm.getAppData(), false);
		blogSwitch.setChecked(spm.getBlogData(), false);

		// A run already in progress shows the spinner and the cancel label. The service is then
		// bound again so its messages reach this screen; onServiceConnected also calls startSync
		// on that binder.
		if(SyncService.mIsRunning.get()) {
			mProgressbar.setVisibility(View.VISIBLE);
			mSyncBtn.setText(getResources2().getText(R.string.sync_data_activity_sync_cancel_button));
		} else {
			mProgressbar.setVisibility(View.GONE);
			mSyncBtn.setText(getResources2().getText(R.string.sync_data_activity_sync_button));
		}

		if(SyncService.mIsRunning.get()) {
			Intent intent = new Intent(getActivity(), SyncService.class);
			// startService comes before the bind because bind flags of 0 do not create the
			// service.
			getActivity().startService(intent);
			getActivity().bindService(intent, createServiceConnection(), 0);
		}
	}

	/**
	 * A no-argument Handler uses the looper of the thread that constructs the fragment, so the
	 * views are updated there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what ==SYNC_DATA_FAIL_CODE) {
				setLoadedStatus();
			}else if (msg.what ==SYNC_DATA_FAIL_CODE_TOAST){
				Toast.makeText(BaseApplication.Instance, getString2(R.string.data_synchronization_failure), Toast.LENGTH_SHORT).show();
				setLoadedStatus();
			} else if (msg.what ==SYNC_DATA_SUCCESS_CODE) {
				setLoadedStatus();
			} else if (msg.what ==SYNC_DATA_SUCCESS_CODE_TOAST){
				Toast.makeText(BaseApplication.Instance, getString2(R.string.data_synchronization_successful), Toast.LENGTH_SHORT).show();
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				LogPrint.debug(TAG, "endTime:" + DateUtil.generateMillisecondStr());
			}else if (msg.what ==CANCEL_SYNC_DATA_CODE) {
				setLoadedStatus();
			}else if (msg.what ==SYNC_ING_DATA_CODE) {
				setLoadingStatus();
			} else if (msg.what ==SYNC_DATA_PROGRESS_CODE) {
				// Shows done/total and a rounded percentage: arg1 3 and arg2 12 give "3/12" and
				// "25%". The same percentage goes to the dialog when it is open.
				mSyncProgressBtn.setText(msg.arg1 + "/" + msg.arg2 + "\t" + String.format("%.0f", msg.arg1 * 100.0 / msg.arg2) + "%");
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.setMessage(String.format("%.0f", msg.arg1 * 100.0 / msg.arg2) + "%");
			}
		}
	};

	private void setLoadingStatus() {
		mProgressbar.setVisibility(View.VISIBLE);
		mSyncBtn.setText(UITools.getLocaleTextResource(R.string.sync_data_activity_sync_cancel_button));
	}

	private void setLoadedStatus() {
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog = null;
		LogPrint.debug(TAG, "endTime:" + DateUtil.generateMillisecondStr());
		// INVISIBLE keeps the bar's space in the layout, unlike the GONE used in initData.
		mProgressbar.setVisibility(View.INVISIBLE);
		mSyncBtn.setText(UITools.getLocaleTextResource(R.string.sync_data_activity_sync_button));
		mSyncProgressBtn.setText("");
	}

	@Override
	protected void initListeners() {
		findViewById(R.id.back_view).setOnClickListener(this);
		mSyncBtn.setOnClickListener(this);
		userSwitch.setOnCheckedChangedListener(this);
		groupSwitch.setOnCheckedChangedListener(this);
		orgSwitch.setOnCheckedChangedListener(this);
		serviceSwitch.setOnCheckedChangedListener(this);
		appSwitch.setOnCheckedChangedListener(this);
		blogSwitch.setOnCheckedChangedListener(this);
	}

	/**
	 * Maps the switch id to its preference flag. The change is stored immediately, and there is no
	 * separate save step.
	 */
	@Override
	public void onChanged(View view, boolean isOpened) {
		int id = view.getId();
		if (id == R.id.user_switch) {
			spm.setUserData(isOpened);
		} else if (id == R.id.group_switch) {
			spm.setGroupData(isOpened);
		} else if (id == R.id.org_switch) {
			spm.setOrgData(isOpened);
		} else if (id == R.id.app_switch) {
			spm.setAppData(isOpened);
		} else if (id == R.id.service_switch) {
			spm.setServiceData(isOpened);
		} else if (id == R.id.blog_switch) {
			spm.setBlogData(isOpened);
		}
	}

	/**
	 * A back press reloads the UI config the same way as the back_view click before the default
	 * handling.
	 */
	@Override
	public boolean onBackPressedIntercept() {
		reloadUiConfig();
		return super.onBackPressedIntercept();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.back_view) {
			reloadUiConfig();
			finish();
		} else if (id == R.id.sync_btn) {
			startMultipleTaskSync();
		}
	}

	/**
	 * Returns the cached connection when one exists, so a later unbindService receives the same
	 * object that was bound.
	 */
	private ServiceConnection createServiceConnection() {
		if(mServiceConnection != null) {
			return mServiceConnection;
		}
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder iBinder) {
				mSyncBind = (SyncService.SyncBind) iBinder;
				mSyncBind.setHandler(mHandler);
				mSyncBind.startSync();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mSyncBind.setHandler(null);
				setLoadedStatus();
			}
		};
		return mServiceConnection;
	}

	private void startMultipleTaskSync() {

		// All six flags off means there is nothing to sync; flags of hidden rows still count here.
		if (!spm.getUserData() && !spm.getGroupData() && !spm.getOrgData() && !spm.getServiceData() && !spm.getAppData() && !spm.getBlogData()) {
			Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.no_option_to_synchronize_data), Toast.LENGTH_SHORT).show();
			return;
		}

		if (!NetworkUtil.checkNetwork(getActivity())) {
			Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
			return;
		}
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog = null;

		LogPrint.debug(TAG, "-----------------------startMultipleTaskSync------------------------------");
		LogPrint.debug(TAG, "startTime:" + DateUtil.generateMillisecondStr());
		// The cancel path needs both a running sync and a bound binder. A run flagged as running
		// but not yet bound falls to the start branch, which clears the flag and starts the
		// service again.
		if(SyncService.mIsRunning.get() && mSyncBind != null) {
			setLoadedStatus();
			mSyncBind.stopSync();
			if(mServiceConnection != null) {
				getActivity().unbindService(mServiceConnection);
			}
			mServiceConnection = null;
		} else {
			// A cancelable dialog starting at 0% mirrors the progress messages until a finish code
			// dismisses it.
			mProgressDialog = new ProgressDialog(getBaseActivity());
			mProgressDialog.setCancelable(true);
			mProgressDialog.setHasSetMessageAnim(false);
			mProgressDialog.setMessage("0%");
			mProgressDialog.show();

			SyncService.mIsRunning.set(false);
			Intent intent = new Intent(getActivity(), SyncService.class);
			getActivity().startService(intent);
			getActivity().bindService(intent, createServiceConnection(), 0);
		}
	}

	@Override
	public void onDestroy() {
		// The try block keeps a failed unbind, such as one for a connection that is not bound,
		// from skipping super.onDestroy.
		try {
			if(mSyncBind != null) {
				mSyncBind.setHandler(null);
			}
			if(mServiceConnection != null) {
				getActivity().unbindService(mServiceConnection);
			}
			if(mHandler != null) {
				// Pending messages are dropped so that none of them reaches setLoadedStatus or the
				// toasts after the views are gone.
				mHandler.removeMessages(SYNC_DATA_FAIL_CODE);
				mHandler.removeMessages(SYNC_DATA_FAIL_CODE_TOAST);
				mHandler.removeMessages(SYNC_DATA_SUCCESS_CODE);
				mHandler.removeMessages(SYNC_DATA_SUCCESS_CODE_TOAST);
				mHandler.removeMessages(CANCEL_SYNC_DATA_CODE);
				mHandler.removeMessages(SYNC_ING_DATA_CODE);
				mHandler.removeMessages(SYNC_DATA_PROGRESS_CODE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Reloads the UI config and records the current app version code against the logged-in user's
	 * id.
	 */
	private void reloadUiConfig() {
		XmlConfig.tryReloadUiConfigAndToast(getBaseActivity());
		SharedPrefManager.getInstance(getBaseActivity()).setLastAppVersion(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), AppGlobal.versionCode);
	}

}
