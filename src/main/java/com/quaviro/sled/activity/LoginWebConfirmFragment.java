/*
 * Shows a confirm-or-cancel screen for a login request identified by a QR-code key passed as the
 * Intent extra "key". After the view is created, LoginHelper.LoginByQcode is called with that key,
 * and its callback stores the returned nonce and status. The confirm and cancel buttons are made
 * visible only when key, nonce and status are all non-blank; otherwise an invalid-code toast is
 * shown and the screen finishes. Either button calls doLogin, which sends the chosen action with
 * the key and nonce on a worker thread behind a non-cancelable progress dialog.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.authentication.LoginHelper;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.ProgressDialog;

import java.util.Map;

public class LoginWebConfirmFragment extends CMBaseFragment implements
		View.OnClickListener {

	private String key;
	private String status;
	private String nonce;

	protected View backView;
	protected View confirmView;
	protected View cancelView;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData runs before inflation, so key is already set when onViewCreated passes it to
		// LoginByQcode.
		initData();
		return inflater.inflate(R.layout.fragment_login_web, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LoginHelper.LoginByQcode(baseActivity, key, new Method.Action1<Map<String, String>>() {

			@Override
			public void invoke(Map<String, String> data) {
				// A missing nonce or status comes back as null and fails the blank check below,
				// which then closes the screen.
				nonce = data.get("nonce");
				status = data.get("status");
				if(StringUtil.isNullOrWhiteSpace(key) || StringUtil.isNullOrWhiteSpace(nonce) || StringUtil.isNullOrWhiteSpace(status)){
					BaseApplication.Instance.postToast(getString2(R.string.invalid_qr_code), Toast.LENGTH_SHORT);
					finish();
				} else {
					confirmView.setVisibility(View.VISIBLE);
					cancelView.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	protected void initData() {
		key = getIntent().getStringExtra("key");
	}

	@Override
	protected void initViews() {
		super.initViews();
		backView = findViewById(R.id.btn_back);
		confirmView = findViewById(R.id.btn_confirm);
		cancelView = findViewById(R.id.btn_cancel);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(R.id.btn_back == vid){
			onBackPressed();
		}else if(R.id.btn_confirm == vid){
			doLogin(LoginHelper.LoginActionType.CONFIRM);
		}else if(R.id.btn_cancel == vid){
			doLogin(LoginHelper.LoginActionType.CANCEL);
		}
	}

	public void doLogin(final LoginHelper.LoginActionType actionType){
		// The dialog is made non-cancelable so the user cannot dismiss it while the request runs.
		final ProgressDialog progressDialog = new ProgressDialog(baseActivity);
		progressDialog.setMessage(getString2(R.string.login_handle));
		progressDialog.setCancelable(false);
		progressDialog.show();
		final Method.Action action = new Method.Action() {

			@Override
			public void invoke() {
				finish();
			}
		};
		new Thread(){
			@Override
			public void run() {
				try {
					// The request blocks this worker thread. Success, false and any exception all
					// end in the dialog calling the same action, which finishes the screen; an
					// exception shows its own message.
					if(LoginHelper.doLogin(actionType, key, nonce)){
						progressDialog.success(getString2(R.string.handle_success), action);
					} else {
						progressDialog.error(getString2(R.string.handle_fail), action);
					}
				} catch (Exception e) {
					progressDialog.error(e.getMessage(), action);
				}
			}
		}.start();
	}

}
