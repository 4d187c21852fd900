/*
 * Lets a user change their password through a form that takes an account, the current password, a
 * new password entered twice, a mobile number and an SMS verification code. Every click goes
 * through onClick, which trims the fields, checks the network and runs dealUpdatePwdFromSettings,
 * then either requests an SMS code or submits the change. A successful SMS request stores
 * verifyCodeId and starts a button countdown; a later submit sends that id with the other fields.
 * verifyCodeId stays null until an SMS request succeeds. After a successful change, mHandler
 * counts down the dialog text and the dialog's action saves the new credentials or opens the login
 * screen; onDestroyView stops both the handler messages and the SMS countdown.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ForgetPwdService;
import com.quaviro.sled.httpclient.DataResult3;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ForgetPwdModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.SmsCodeModule;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CheckedImageView2;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ToastViewUitl;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import rx.extension.RxCountDown;

public class ChangePwdFragment extends CMBaseFragment implements View.OnClickListener {

	private View submitView;
	private EditText newPwdEt;
	private EditText againPwdEt;
	private EditText pwdEt;
	private CheckedImageView2 pwdCim, newPwdCim, againPwdCim;
	private ImageView backImg;
	protected View changePasswordDelView, newPasswordDelView,
			newPasswordAgainDelView;
	/**
	 * Holds the trimmed new password. onClick sets it just before changePwdRequest, and the
	 * success paths write it into logInfo and the auth API.
	 */
	private String pwdStr;// 密码
	/**
	 * Set only in onViewCreated when a user is logged in; both success paths read it only after
	 * checking isLogin again.
	 */
	private LoginInfo logInfo;
	private EditText mobileEt, userNameEt, verifyCodeEt;
	private boolean isFirstForward;
	public TextView getVerifyCodeTv;
	/**
	 * Replaced on each successful SMS request and passed unchanged to every later change request.
	 */
	private String verifyCodeId = null;
	private DUserModel curUserModel;
	/**
	 * Captured in onSubscribe so that a new countdown or onDestroyView can dispose the running
	 * one.
	 */
	protected Disposable verifyCodeCountDownSubscription;
	/**
	 * Created anew by each changePwdRequest; UPDATE_DIALOG_MESSAGE writes its text into the newest
	 * instance.
	 */
	ProgressDialog updateSuccessDialog;
	private TextView mDialogMessageTvView;
	private TextView memoView;
	private final static int UPDATE_FAIL_CODE = 10;
	private final static int UPDATE_SUCCESS_CODE = 11;
	private final static int UPDATE_DIALOG_MESSAGE = 12;
	private SharedPrefManager spm;
	/**
	 * Seconds still to show in the success dialog. It is set to 3 on success and decremented by
	 * mHandler.
	 */
	private int mSecondsLeft;
	
	/**
	 * Opens ChangePwdResultFragment inside NormalFragmentActivity with the extras is_success and
	 * message.
	 */
	private void goResultFragment(boolean success, String message) {
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ChangePwdResultFragment.class);
		intent.putExtra("is_success", success);
		intent.putExtra("message", message);
		startActivity(intent);
	}
	
	@Override
	protected View onCreateView2(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root element's layout_ attributes are not resolved
		// against the container.
		return inflater.inflate(R.layout.activity_chanage_pwd_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loaded here because both success paths call setHasAppearSettingsPwdDialog on it.
		spm = SharedPrefManager.getInstance(getActivity());
		// A logged-in user gets the mobile and account fields pre-filled. Otherwise both stay
		// blank and the account remains editable.
		if (ModuleApiManager.getAuthApi().isLogin()) {
			logInfo = ModuleApiManager.getAuthApi().getLoginInfo();
			curUserModel = logInfo.getUserModel();
			mobileEt.setText(curUserModel.getMobile());//设置手机号
			userNameEt.setText(curUserModel.getLoginId());//设置用户账号
			userNameEt.setEnabled(false);//用户账号不能编辑
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Hides the shared head bar; this layout supplies its own back_img, which onClick handles.
		findViewById(R.id.head_bar_layout).setVisibility(View.GONE);
		backImg = (ImageView) findViewById(R.id.back_img);
		submitView = findViewById(R.id.submit_view);
		newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
		againPwdEt = (EditText) findViewById(R.id.again_pwd_et);
		pwdEt = (EditText) findViewById(R.id.pwd_et);
		mobileEt = (EditText) findViewById(R.id.mobile_et);
		userNameEt = (EditText) findViewById(R.id.user_name_et);
		verifyCodeEt = (EditText) findViewById(R.id.verify_code_et);
		getVerifyCodeTv = (TextView) findViewById(R.id.get_verify_code_tv);
		memoView = (TextView) findViewById(R.id.memo);
		pwdCim = (CheckedImageView2) findViewById(R.id.pwd_change_password_visible_view);
		newPwdCim = (CheckedImageView2) findViewById(R.id.new_pwd_change_password_visible_view);
		againPwdCim = (CheckedImageView2) findViewById(R.id.again_pwd_change_password_visible_view);
		changePasswordDelView = findViewById(R.id.change_password_del_view);
		newPasswordDelView = findViewById(R.id.new_password_del_view);
		newPasswordAgainDelView = findViewById(R.id.new_password_again_del_view);
		// Read with a default of false when the extra is absent.
		isFirstForward = getIntent().getBooleanExtra("is_first_forward", false);
		// Gives the three password fields the same sans-serif face, whatever their input type
		// would otherwise pick.
		pwdEt.setTypeface(Typeface.SANS_SERIF);
		newPwdEt.setTypeface(Typeface.SANS_SERIF);
		againPwdEt.setTypeface(Typeface.SANS_SERIF);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment. Every
	 * message it handles comes from that thread's queue.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message message) {
			switch (message.what) {
			case UPDATE_FAIL_CODE:
				// UPDATE_FAIL_CODE simply closes the screen.
				ChangePwdFragment.this.finish();
				break;

			case UPDATE_SUCCESS_CODE:// 修改密码成功后更新本地保存的登录信息，未登录则跳转到登录界面
				// Does the same credential update as the dialog action in changePwdRequest. Here a
				// local broadcast is sent instead of calling cancellation.
				if (ModuleApiManager.getAuthApi().isLogin()) {
					
					updateCurUserJson();
					spm.setHasAppearSettingsPwdDialog(logInfo.getUserId(), true);
					// Stores the new password both in logInfo and in the auth API, so the saved
					// login matches the changed account.
					logInfo.setPassWord(pwdStr);
                    ModuleApiManager.getAuthApi().setLoginInfo(logInfo);
					ModuleApiManager.getAuthApi().setPassword(pwdStr);
					String action = "action_change_password_unbind_toast";
					CMBaseApplication.Instance.sendLocalBroadcast(new Intent(action));
				} else {
					ModuleApiManager.getAuthApi().goLoginActivity(
							ChangePwdFragment.this.getActivity());
				}
				
				break;
			case UPDATE_DIALOG_MESSAGE:
				// Counts down the success dialog once per second. With mSecondsLeft starting at 3,
				// it shows 3, 2 and 1, then stops re-posting when the value reaches 0.
				if (mSecondsLeft > 0) {
					// Inserts the seconds remaining into the localized change_new_password_message
					// text.
					String value = StringUtil.format(UITools.getLocaleTextResource(R.string.change_new_password_message),mSecondsLeft);
					updateSuccessDialog.setMessageText(value);
					mSecondsLeft--;
					mHandler.sendEmptyMessageDelayed(UPDATE_DIALOG_MESSAGE, 1000);
				}
				break;
			}
			
		}
	};

	/**
	 * Sets hasInitPassword to 1 on the shared user JSON only when it exists; a JSONException is
	 * printed and otherwise ignored.
	 */
	private void updateCurUserJson() {
		try {
			if (CommonStatic.currUserJson != null)
				CommonStatic.currUserJson.put("hasInitPassword", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The get-code text and both submit ids all route to onClick. ViewUtil pairs each password
	 * field with its CheckedImageView2 toggle and its delete view.
	 */
	protected void initListeners() {
		super.initListeners();
		backImg.setOnClickListener(this);
		submitView.setOnClickListener(this);
		getVerifyCodeTv.setOnClickListener(this);
		ViewUtil.cimVisibility(pwdEt, pwdCim, changePasswordDelView);
		ViewUtil.cimVisibility(newPwdEt, newPwdCim, newPasswordDelView);
		ViewUtil.cimVisibility(againPwdEt, againPwdCim, newPasswordAgainDelView);
		ViewUtil.cimOnCheckedChangeListener(pwdEt, pwdCim);
		ViewUtil.cimOnCheckedChangeListener(newPwdEt, newPwdCim);
		ViewUtil.cimOnCheckedChangeListener(againPwdEt, againPwdCim);
		findViewById(R.id.activity_change_pwd_layout_submit).setOnClickListener(
				this);
	}

	/**
	 * 验证输入框信息设置
	 * 
	 * @param userName
	 * @param mobile
	 * @param oldPwd
	 * @param newPwd
	 * @param againPwd
	 * @param verifyCode
	 * @return 验证是否通过
	 */
	private boolean dealUpdatePwdFromSettings(String userName, String mobile,
											  String oldPwd, String newPwd, String againPwd, String verifyCode) {

		// The checks run in a fixed order and stop at the first failure, so only one toast
		// appears. For example, a blank account together with mismatched new passwords shows only
		// enter_account.
		if (isNotPass(userName, com.quaviro.sled.authentication.R.string.enter_account)) {//验证用户账号
			return false;
		}
		
		if (isNotPass(oldPwd, com.quaviro.sled.authentication.R.string.enter_the_current_password)) {//验证旧密码
			return false;
		}

		if (isNotPass(newPwd, com.quaviro.sled.authentication.R.string.set_new_password_please)) {//验证新密码
			return false;
		}
		if (isNotPass(againPwd, com.quaviro.sled.authentication.R.string.set_new_password_again_please)) {//验证再次输入新密码
			return false;
		}

		// Compares the values onClick has already trimmed, so "abc1 " and "abc1" count as equal.
		if (!newPwd.equals(againPwd)) {
			ToastViewUitl.makeText(
					getActivity().getApplicationContext(),
					UITools.getLocaleTextResource(com.quaviro.sled.authentication.R.string.no_same_two_pwd_input_again),
					0).show();
			return false;
		}
		
		// This empty check shows please_enter_phone_number, so on this path validMobile only ever
		// tests the format.
		if (isNotPass(mobile, com.quaviro.sled.authentication.R.string.please_enter_phone_number)) {//手机号不能为空
			return false;
		}
		
        if (!validMobile(mobile))//手机号格式验证
			return false;
        
        // OObject acts as an out-parameter: validPassword fills it with the error text shown in
        // the toast.
        OObject<String> errorMsg = new OObject<String>();
        if(!LoginInfo.validPassword(newPwd, errorMsg)){
        	ToastViewUitl.makeText(
        			getActivity().getApplicationContext(),
        			errorMsg.get(),
        			0).show();
			return false;
		}
        
		// The verification code is checked later in onClick and only for submit, so a code request
		// passes without one.
		return true;

	}
	
	
	/**
	 * Returns true and shows the given string resource when the value is null or empty.
	 * Whitespace-only input reaches here as "" because onClick trims it.
	 */
	private boolean isNotPass(String message,@StringRes int restId) {
		boolean  isProblem= false;
		if (TextUtils.isEmpty(message)) {
			ToastViewUitl.makeText(getActivity().getApplicationContext(),
					 UITools.getLocaleTextResource(restId), 0).show();
			isProblem = true;
		}
		return isProblem;
	}
	
	
	/**
	 * 获取验证码请求的网络连接
	 * 
	 * @param mobile
	 * @param userName
	 */
	private void getGetVerifyCodeRequest(final String mobile, final String userName) {
		// A non-cancelable progress dialog covers the screen until the callback reports success or
		// error.
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage(getString2(R.string.getting_verification_code));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		ForgetPwdService forgetPwdService = new ForgetPwdService();
		forgetPwdService.getSMSVerifyCode4PasswordChange(userName, mobile, new Observer<DataResult3<SmsCodeModule>>() {
			@Override
			public void onSubscribe(Disposable disposable) {

			}

			@Override
			public void onNext(DataResult3<SmsCodeModule> dataResult3) {
				// A null result is ignored.
				if(dataResult3 == null)
					return;

				if(dataResult3.isSuccess()){//获取验证码成功
					String msg = getString2(com.quaviro.sled.authentication.R.string.msg_has_been_sent_please_receive);
					// A non-empty server message replaces the default text, both on success and on
					// failure.
					if(!TextUtils.isEmpty(dataResult3.getMessage())){
						msg = dataResult3.getMessage();
					}
					progressDialog.success(msg,
							null);
					//设置verifyCodeId
					verifyCodeId = dataResult3.getData().getCodeId();
					verifyCodeCountdown();
				}else{
					String msg = getString2(com.quaviro.sled.authentication.R.string.load_failed);
					if(!TextUtils.isEmpty(dataResult3.getMessage())){
						msg = dataResult3.getMessage();
					}
					progressDialog.error(msg, null);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				// CustomException.formatMessage builds the text from the throwable and falls back
				// to load_failed.
				progressDialog.error(
						CustomException.formatMessage(throwable,getString2(com.quaviro.sled.authentication.R.string.load_failed)), null);
			}

			@Override
			public void onComplete() {

			}
		});
	}
	
	
	private void changePwdRequest(final String userName, final String mobile, final String verifyCode, final String verifyCodeId, final String oldPwd, final String newPassword) {
		// The dialog can be closed neither by the back button nor by touching outside it.
		updateSuccessDialog = new ProgressDialog(getContext());
		updateSuccessDialog.setMessage(getString2(R.string.activity_forget_pwd_modify));
		updateSuccessDialog.setCancelable(false);
		updateSuccessDialog.setCanceledOnTouchOutside(false);
		updateSuccessDialog.show();

		ForgetPwdService forgetPwdService = new ForgetPwdService();
		forgetPwdService.passwordChange(getContext(), userName, mobile, verifyCode, verifyCodeId, oldPwd, newPassword, new Observer<DataResult3<ForgetPwdModule>>() {
			@Override
			public void onSubscribe(Disposable disposable) {

			}

			@Override
			public void onNext(DataResult3<ForgetPwdModule> dataResult3) {
				if (dataResult3 == null)
					return;
				
				if (dataResult3.isSuccess()) {// 修改密码成功
					// Shows 3 seconds, matching the 3000 ms success display: with sends at 1 s, 2
					// s and 3 s, the handler shows 3, 2 and 1.
					mSecondsLeft = 3;
					// Starts with empty text, because the handler fills in the countdown. The
					// action passed here saves the credentials or opens login.
					updateSuccessDialog.success( "",3000, new Method.Action() {
						@Override
						public void invoke() {
							if (ModuleApiManager.getAuthApi().isLogin()) {
								updateCurUserJson();
								spm.setHasAppearSettingsPwdDialog(logInfo.getUserId(), true);
								logInfo.setPassWord(pwdStr);
								ModuleApiManager.getAuthApi().setLoginInfo(logInfo);
								ModuleApiManager.getAuthApi().setPassword(pwdStr);
								// After the new credentials are saved, cancellation is called on
								// the application instance.
								ModuleApiManager.getAuthApi().cancellation(
										CMBaseApplication.Instance);
							} else {
								ModuleApiManager.getAuthApi().goLoginActivity(
										ChangePwdFragment.this.getActivity());
							}
						}
					});
					// Starts the loop of UPDATE_DIALOG_MESSAGE messages. Each one re-posts itself
					// one second later while mSecondsLeft is above 0.
					mHandler.sendEmptyMessageDelayed(UPDATE_DIALOG_MESSAGE, 1000);
				} else {
					// Shows the server's message for 2000 ms.
					updateSuccessDialog.error(
							dataResult3.getMessage(), 2000, null);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				updateSuccessDialog.error(
						CustomException.formatMessage(throwable,
								getString2(R.string.modify_personal_information_failure)), 2000, null);
			}

			@Override
			public void onComplete() {

			}
		});
	}
	
	
	/**
	 * 开始倒计时
	 */
	public void verifyCodeCountdown() {
		// The button stays disabled until the countdown completes or stopVerifyCodeCountdown runs.
		getVerifyCodeTv.setEnabled(false);
		// Disposes any countdown still running so that two timers never write to the same button.
		if(verifyCodeCountDownSubscription != null && !verifyCodeCountDownSubscription.isDisposed()){
			verifyCodeCountDownSubscription.dispose();
		}
		RxCountDown.countdown(0,  1, TimeUnit.SECONDS, 60)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Integer>() {
					@Override
					public void onSubscribe(Disposable disposable) {
						verifyCodeCountDownSubscription = disposable;
					}
					@Override
					public void onNext(Integer secondsLeft) {
						// Each emitted value is inserted into the get_again text.
						getVerifyCodeTv.setText(StringUtil.format(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.get_again), secondsLeft + ""));
					}
					@Override
					public void onError(Throwable throwable) {

					}
					@Override
					public void onComplete() {
						// On completion the button shows get_verify_code again and accepts clicks.
						getVerifyCodeTv.setText(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.get_verify_code));
						getVerifyCodeTv.setEnabled(true);
					}
				});
	}

	/**
	 * 结束倒计时 并清空验证码输入框
	 */
	public void stopVerifyCodeCountdown(){
		// Resets the button at once and clears the entered code; onDestroyView calls it.
		if(verifyCodeCountDownSubscription != null && !verifyCodeCountDownSubscription.isDisposed()){
			verifyCodeCountDownSubscription.dispose();
		}
		getVerifyCodeTv.setText(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.get_verify_code));
		getVerifyCodeTv.setEnabled(true);
		verifyCodeEt.setText(null);
	}
	

	
	
    public boolean validMobile(String mobile){
		
		// Both failures show a toast and return false.
		if(TextUtils.isEmpty(mobile)){
			ToastViewUitl.makeText(
					getActivity().getApplicationContext(),
					UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.phone_number_cannot_be_empty),
					0).show();
			return false;
		}
		// matches() requires the whole string to fit MOBILE_PATTERN, not just a part of it.
		if(!PatternUtil.MOBILE_PATTERN.matcher(mobile).matches()){
			ToastViewUitl.makeText(
					getActivity().getApplicationContext(),
					UITools.getLocaleTextResource(R.string.phone_number_format_error),
					0).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.back_img) {
			finish();
		} else if (viewId == R.id.submit_view
				|| viewId == R.id.get_verify_code_tv//获取验证码
				|| viewId == R.id.activity_change_pwd_layout_submit) {
			// Trimming also removes leading and trailing spaces from the passwords before
			// validation and sending.
			String oldPwdStr = pwdEt.getText().toString().trim();
			String newPwdStr = newPwdEt.getText().toString().trim();
			String againPwdStr = againPwdEt.getText().toString().trim();
			String mobile = mobileEt.getText().toString().trim();
			String userName = userNameEt.getText().toString().trim();
			String verifyCode = verifyCodeEt.getText().toString().trim();
			// When offline, only the network toast appears and no field is validated.
			if (NetworkUtil.checkNetwork(getActivity())) {
				// 输入框的验证
				boolean isCheck = dealUpdatePwdFromSettings(userName, mobile, oldPwdStr, newPwdStr, againPwdStr, verifyCode);

				if (isCheck) {
					//获取验证码
					if (viewId == R.id.get_verify_code_tv) {
						getGetVerifyCodeRequest(mobile, userName);
					} else if (viewId == R.id.submit_view || viewId == R.id.activity_change_pwd_layout_submit) {//修改密码
						// A verification code is required only when submitting the change.
						if (TextUtils.isEmpty(verifyCode)) {
							ToastViewUitl.makeText(getActivity().getApplicationContext(), UITools.getLocaleTextResource(R.string.input_verify_code_edt), 0).show();
							return;
						}
						// Saved before the request so the success paths can store the same value
						// that was sent.
						pwdStr = newPwdStr;
						changePwdRequest(userName, mobile, verifyCode, verifyCodeId, oldPwdStr, pwdStr);
					}
				}
			} else {
				Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending UPDATE_DIALOG_MESSAGE posts so the loop stops once the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		stopVerifyCodeCountdown();
	}
}
