/*
 * Hosts a pattern lock screen that either checks a drawn gesture against the stored one or, when
 * none is stored, records a new gesture drawn twice. The lock view reports each finished path to
 * onPathSelected, which turns it into a string and hands off to settingGesture while setting up.
 * Every outcome is posted as a message to myHandler, which updates the tip text, thumbnail and
 * toasts, saves or clears settings and closes the screen. The fields first and second hold the
 * setup state between the two drawings. A broadcast receiver flags in preferences when the user
 * leaves through Home or Recent Apps.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.ActivityManager;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.ClearMessageNotificationEvent;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.DialogUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.LockThumbView;
import com.quaviro.sled.view.LockView;
import com.quaviro.sled.view.PointPathListener;

import java.util.Queue;

/**
 * Registered as click listener for the back, OK, forget and cancel views, and as the lock view's
 * path listener through initLockView.
 */
public class LockScreenFragment extends CMBaseFragment implements
		View.OnClickListener, PointPathListener {
	
	private ImageView backImg;
	private Button okBtn;
	private ImageView photoIv, cancelIv;
	private TextView nameTv, emailTv, forgetTv;
	private TextView tipTv, titleTv;

	private LockView lockView;
	private LockThumbView thumbView;
	
	private DUserModel user;

	private boolean isAuth;
	
	/**
	 * Message codes dispatched by the switch in myHandler; each code picks one UI outcome.
	 */
	private static final int LOCK_SCREEN_REFRESH = 10;
	private static final int LOCK_SCREEN_REFRESH_FIRST = 11;
	private static final int LOCK_SCREEN_REFRESH_SECOND = 12;
	private static final int LOCK_SCREEN_SUCCESS = 13;
	private static final int LOCK_RESET = 14;
	private static final int UNLOCK_SUCCESS = 15;
	private static final int UNLOCK_FAIL = 16;
	private static final int TIP = 17;
	private static final int CANCEL_GESTER_SETTING = 18;
	private static final int LOCK_SCREEN_OPERATE = 19;
	private static final int CANCEL_LOCK_SCREEN_OPERATE = 20;
	private static final int DETELE_FIRST_GESUTRE = 21;
	
	/**
	 * Setup state: first holds the first gesture string until a matching second drawing saves it,
	 * a mismatch clears it, or the cancel icon discards it.
	 */
	private String first = null;
	private String second = null;

	private HomeKeyEventBroadCastReceiver receiver;
	/**
	 * Counts failed unlock attempts; -1 means failures are never counted and never close the
	 * screen.
	 */
	private int validateCount = 0;
	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_lock_screen_layout, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.isAuth = false;
		initLockView();
		if (receiver == null) {
			initReceiver();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!ModuleApiManager.getAuthApi().isLogin())
			finish();
		else {
			// A cached isLocking value of "1" is consumed here: it is reset to "0" and the screen
			// closes, unless the intent carries onLock=true.
			if (!getIntent().getBooleanExtra("onLock", false) && 
					"1".equals(CMBaseApplication.aCache.getAsString("isLocking"))) {
				CMBaseApplication.aCache.put("isLocking", "0");
				finish();
			} else {
				initData();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, so the receiver is removed while the fragment is
		// still attached.
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initReceiver() {
		receiver = new HomeKeyEventBroadCastReceiver();
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(receiver, homeFilter);
	}

	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					// Home key and Recent Apps both set the same back-home flag; other reasons, or
					// a missing reason, leave it unchanged.
					if (reason.equals(SYSTEM_HOME_KEY)) {
						SharedPrefManager.getInstance(getApplicationContext()).setBackHome(true);
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						SharedPrefManager.getInstance(getApplicationContext()).setBackHome(true);
					}
				}
			}
		}
	}

	/**
	 * Called before each new drawing: it binds this fragment as the path listener, allows paths
	 * through crossing points, redraws, and clears the last path.
	 */
	private void initLockView() {
		lockView.initial(this);
		lockView.setConnectCrossingPoint(true);
		lockView.invalidate();
		lockView.clearPath();
	}
	
	protected Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	@Override
	protected void initViews() {
		super.initViews();
		backImg = (ImageView) findViewById(R.id.back_img);
		okBtn = (Button) findViewById(R.id.ok_btn);
		photoIv = (ImageView) findViewById(R.id.photo_iv);
		cancelIv = (ImageView) findViewById(R.id.cancel_iv);
		tipTv = (TextView) findViewById(R.id.lock_screen_tv);
		titleTv = (TextView) findViewById(R.id.head_bar_title_view);
		nameTv = (TextView) findViewById(R.id.name_tv);
		emailTv = (TextView) findViewById(R.id.email_tv);
		forgetTv = (TextView) findViewById(R.id.forget);
		lockView = (LockView) findViewById(R.id.lock_view);
		thumbView = (LockThumbView) findViewById(R.id.lock_thumb_view);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backImg.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		forgetTv.setOnClickListener(this);
		cancelIv.setOnClickListener(this);
	}

	private void initData() {
		user = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
		if (user != null) {
			nameTv.setText(user.getName());
			emailTv.setText(user.getEmail());
			ModuleApiManager.getContactApi().setUserPhoto(photoIv, user.getUserId());
		}
		tipTv.setText(UITools.getLocaleTextResource(R.string.lock_screen_activity_tip_first_textview));
		titleTv.setText(getText(R.string.lock_screen_activity_open_title_textview));
		// Without canBack=true the back image is hidden and validateCount becomes -1, which turns
		// off the three-strike exit in UNLOCK_FAIL.
		boolean canBack = getIntent().getBooleanExtra("canBack", false);
		if(!canBack) {
			backImg.setVisibility(View.GONE);
			validateCount = -1;
		}
		forgetTv.setVisibility(View.VISIBLE);
		lockView.refreshPath();
		lockView.invalidate();
	}
	
	@Override
	public boolean onPathSelected(Queue<Integer> value) {
		// The gesture string lists each point followed by a comma; for points 1, 4, 7 it is
		// "1,4,7,". The stored password is compared in this same format.
		String gesture = "";
		for(Integer x : value) {
			gesture += x + ",";
		}
		thumbView.setValues(gesture);
		String lockGesture = ModuleApiManager.getSettingApi().getLockScreenPwd(getActivity());
		// A stored gesture means unlock mode; a null one means setup mode. Either way the result
		// goes through myHandler rather than being handled here.
		if (lockGesture != null) {
			if (lockGesture.equals(gesture))
				myHandler.sendEmptyMessage(UNLOCK_SUCCESS);
			else
				myHandler.sendEmptyMessage(UNLOCK_FAIL);
		} else {
			settingGesture(value, gesture);
		}
		return true;
	}

	private void settingGesture(Queue<Integer> value, String gesture) {
		// Fewer than three points is rejected: a two-point path shows the error state and the TIP
		// toast, and first stays as it was.
		if (value.size() < 3) {
			lockView.showCorrect(false);
			myHandler.sendEmptyMessage(TIP);
		} else {
			lockView.showCorrect(true);
			if (first == null) {
				// 进行第一次手势输入
				first = gesture;
				myHandler.sendEmptyMessage(LOCK_SCREEN_REFRESH_SECOND);
			} else {
				// 进行第2次手势输入
				second = gesture;
				// When the two strings match, LOCK_SCREEN_SUCCESS saves first; a mismatch clears
				// both and starts setup again from the first drawing.
				if (first.equals(second)) {
					// 两次输入手势相同，进行保存操作
					myHandler.sendEmptyMessage(LOCK_SCREEN_SUCCESS);
				} else {
					// 两次手势不相同，重新进行设置
					first = null;
					second = null;
					myHandler.sendEmptyMessage(LOCK_RESET);
				}
			}
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that builds the
	 * fragment. Messages are handled after onPathSelected has returned.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOCK_SCREEN_REFRESH:
					lockView.showCorrect(false);
					Toast.makeText(getActivity(),
							R.string.gestures_password_is_not_correct,
							Toast.LENGTH_SHORT)
							.show();
					break;
				case LOCK_SCREEN_REFRESH_FIRST:
					initLockView();
					thumbView.setValues(null);
					tipTv.setText(getText(R.string.lock_screen_activity_tip_first_textview));
					break;
				case LOCK_SCREEN_REFRESH_SECOND:
					initLockView();	
					cancelIv.setVisibility(View.VISIBLE);
					tipTv.setText(getText(R.string.lock_screen_activity_tip_second_textview));
					break;
				// Clears the back-two, back-home and menu-exist flags, stores the confirmed
				// gesture, and returns RESULT_OK before closing the activity.
				case LOCK_SCREEN_SUCCESS:
					initLockView();
					cancelIv.setVisibility(View.INVISIBLE);
					SharedPrefManager.getInstance(getApplicationContext()).setBackTwo(false);
					SharedPrefManager.getInstance(getApplicationContext()).setBackHome(false);
					SharedPrefManager.getInstance(getApplicationContext()).setMenuExist(false);
					ModuleApiManager.getSettingApi().setLockScreenPwd(getActivity(), first);
					tipTv.setText(getActivity().getText(R.string.setup_success));
					Toast.makeText(getActivity(), getActivity().getText(R.string.setup_success),
							Toast.LENGTH_SHORT).show();
					setResult(Activity.RESULT_OK);
					getActivity().finish();
					break;
				case LOCK_RESET:
					lockView.showCorrect(false);
					tipTv.setText(getActivity().getText(R.string.lock_screen_activity_tip_first_textview));
					Toast.makeText(getActivity(),
							R.string.two_input_is_not_same_please_reset,
							Toast.LENGTH_SHORT)
							.show();
					break;
				// Clears the same three navigation flags as a successful setup, and tells the
				// application no lock screen is needed before returning RESULT_OK.
				case UNLOCK_SUCCESS:
					SharedPrefManager.getInstance(getApplicationContext()).setBackTwo(false);
					SharedPrefManager.getInstance(getApplicationContext()).setBackHome(false);
					SharedPrefManager.getInstance(getApplicationContext()).setMenuExist(false);
					initLockView();
					CMBaseApplication.setNeedStartScreenLock(false);
					setResult(Activity.RESULT_OK);
					finish();
					break;
				case UNLOCK_FAIL:
					lockView.showCorrect(false);
					Toast.makeText(getActivity(), R.string.unlock_password_input_error_please_try_again, Toast.LENGTH_SHORT).show();
					forgetTv.setVisibility(View.VISIBLE);
					// When counting is on, failures move the count from 0 to 1 and then to 2. The
					// third wrong gesture finds it at 2 and closes the activity.
					if(validateCount >= 2) {
						getActivity().finish();
					} else {
						if(validateCount > -1)
							validateCount++;
					}
					break;
				case TIP:
					Toast.makeText(getActivity(),
							R.string.gestures_password_too_short_please_enter_again,
							Toast.LENGTH_SHORT)
							.show();
					break;
				// Turns off the gesture lock setting without clearing the stored gesture, then
				// clears the navigation flags and closes.
				case CANCEL_GESTER_SETTING:
					Toast.makeText(getActivity(), R.string.canceled_success, Toast.LENGTH_SHORT).show();
					ModuleApiManager.getSettingApi().setEnableGestureLock(getActivity(), false);
					SharedPrefManager.getInstance(getApplicationContext()).setBackTwo(false);
					SharedPrefManager.getInstance(getApplicationContext()).setBackHome(false);
					SharedPrefManager.getInstance(getApplicationContext()).setMenuExist(false);
					finish();
					break;
				case LOCK_SCREEN_OPERATE:
					initLockView();
					showGestureOperateDialog();
					break;
				case CANCEL_LOCK_SCREEN_OPERATE:
					initLockView();
					isAuth = false;
					break;
				// Sent by the cancel icon, which is shown only after a first gesture is recorded.
				// It returns setup to the first drawing.
				case DETELE_FIRST_GESUTRE:
					cancelIv.setVisibility(View.INVISIBLE);
					first = null;
					thumbView.setValues(null);
					thumbView.invalidate();
					initLockView();
					tipTv.setText(getText(R.string.lock_screen_activity_tip_first_textview));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Option 0 cancels the gesture lock and option 1 restarts setup with isAuth set. Any other
	 * index only resets the lock view and clears isAuth.
	 */
	private void showGestureOperateDialog() {
		final ActionSheet actionSheet = new ActionSheet(getActivity());
		actionSheet.show(new String[] {
				UITools.getLocaleTextResource(R.string.cance_lock_screen_design),
				UITools.getLocaleTextResource(R.string.resetting)
		}, new Method.Action1<Integer>() {
			@Override
			public void invoke(Integer index) {
				actionSheet.hide();
				if(index == 0)
					myHandler.sendEmptyMessage(CANCEL_GESTER_SETTING);
				else if (index == 1) {
					isAuth = true;
					myHandler.sendEmptyMessage(LOCK_SCREEN_REFRESH_FIRST);
				} else
					myHandler.sendEmptyMessage(CANCEL_LOCK_SCREEN_OPERATE);
			}
		});
	}
	
	/**
	 * Finishes every activity tracked by ActivityManager, then empties its list.
	 */
	private void exsit() {
		for (Activity activity: ActivityManager.getActivities()) {
			activity.finish();
		}
		ActivityManager.clear();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_img) {
			getActivity().finish();
		} else if (id == R.id.ok_btn) {
			DialogUtil.showDialog(getActivity(), 
					UITools.getLocaleTextResource(R.string.warm_prompt), 
					UITools.getLocaleTextResource(R.string.function_remain_develop), 
					UITools.getLocaleTextResource(R.string.ok));
		} else if (id == R.id.forget) {
			// Forgetting the gesture clears the stored gesture and turns off locking. It then
			// closes the tracked activities, logs out of both the preferences and the auth module,
			// stops any service that handles the stop action, and posts an event to clear message
			// notifications.
			SharedPrefManager.getInstance(getApplicationContext()).setLockScreenPwd(null);
			ModuleApiManager.getSettingApi().setEnableGestureLock(getActivity(), false);
			CMBaseApplication.setNeedStartScreenLock(false);
			exsit();
			SharedPrefManager.getInstance(getApplicationContext()).logout();
			ModuleApiManager.getAuthApi().logout();
			Intent stopApns = new Intent("com.apns.STOP_APNS_SERVICE");
			// since Android 5 a service is started by an explicit intent only: the one that answers the action, if one does
			for (ResolveInfo apns : getActivity().getPackageManager().queryIntentServices(stopApns, 0))
				getActivity().startService(stopApns.setClassName(apns.serviceInfo.packageName, apns.serviceInfo.name));
			// 清除通知栏中的消息记录
			BGEventBus.getInstance().getEventBus().post(new ClearMessageNotificationEvent());
			finish();
		} else if (id == R.id.cancel_iv) {
			myHandler.sendEmptyMessage(DETELE_FIRST_GESUTRE);
		}
	}

	/**
	 * Returning true consumes every back press; the back image is the only way out of this view.
	 */
	@Override
	public boolean onBackPressedIntercept() {
		Toast.makeText(getActivity(), R.string.lock_screen_activity_tip_first_textview, Toast.LENGTH_SHORT).show();
		return true;
	}
}
