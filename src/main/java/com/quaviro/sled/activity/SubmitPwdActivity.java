/*
 * Screen shown after a password-recovery request, holding the name and email from the launching
 * intent. Its buttons go back, resend the request, or close both this screen and
 * ForgetPwdActivity. A resend checks the network, shows the shared progress dialog, and starts a
 * background thread that calls HttpRequestClient.getNewPwd. That thread posts one Message to
 * mHandler, which dismisses the dialog and toasts the result. The dialog is created in
 * bindProgressDialog and dismissed by the handler, so bindProgressDialog must run before the
 * thread is started.
 */
package com.quaviro.sled.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quaviro.sled.authentication.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.UITools;

import org.json.JSONObject;

/**
 * 找回密码成功提交界面
 * 
 */
public class SubmitPwdActivity extends CMBaseActivity implements View.OnClickListener {

	private Button backBtn;
	
	private Button againBtn;
	
	private Button overBtn;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Read from the intent extras in onCreate and passed unchanged to getNewPwd; null if the extra
	 * was not supplied.
	 */
	private String name;

	private String email;
	
	/**
	 * Message codes: a parsed status of 1 maps to success, and every other outcome, including an
	 * exception, maps to failure.
	 */
	private static final int REQUEST_FAIL_CODE = 0X00;
	
	private static final int REQUEST_SUCCESS_CODE = 0X01;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		email = intent.getStringExtra("email");
		setContentView(R.layout.activity_submit_pwd_layout);
	}

	@Override
	protected void initViews() {
		super.initViews();
		backBtn = (Button) findViewById(R.id.back_btn);
		againBtn = (Button) findViewById(R.id.again_btn);
		overBtn = (Button) findViewById(R.id.over_btn);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backBtn.setOnClickListener(this);
		againBtn.setOnClickListener(this);
		overBtn.setOnClickListener(this);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread building the activity, so
	 * handleMessage runs there and may touch the dialog and toasts.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_FAIL_CODE:
				mProgressDialog.dismiss();
				String resultStr = (String)msg.obj;
				// An empty failure text, e.g. when an exception left resultMsg as "", falls back
				// to the generic retry message.
				if(TextUtils.isEmpty(resultStr)){
					resultStr = UITools.getLocaleTextResource(R.string.request_failed_try_again);
				}
				Toast.makeText(SubmitPwdActivity.this, resultStr, Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_SUCCESS_CODE:
				mProgressDialog.dismiss();
				String successStr = (String)msg.obj;
				Toast.makeText(SubmitPwdActivity.this, successStr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Reuses one dialog across requests; only the message changes per call, and touches outside it
	 * do not cancel it.
	 */
	private void bindProgressDialog(String msg){
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setTitle(UITools.getLocaleTextResource(R.string.please_wait));
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	
	private void submitDataThread(){
		new Thread(){
            public void run() {
            	// Status starts at 0, so any path that never parses a status reports failure.
            	int status = 0;
            	String resultMsg = "";
            	try{
            		JSONObject result = HttpRequestClient.getNewPwd(name, email);
            		if(result!=null){
            			// The status object arrives as a JSON string under "getpassword" and is
            			// parsed a second time; "s" of 1 takes its text from "r", any other value
            			// from "m".
            			result = new JSONObject(result.getString("getpassword"));
            			status = result.getInt("s");
            			if(status==1){
            				resultMsg = result.getString("r");
            			}else{
            				resultMsg = result.getString("m");
            			}
            		}else{
            			resultMsg = UITools.getLocaleTextResource(R.string.request_failed_try_again);
            		}
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            	// A message is sent on every path, so the dialog opened before the thread started
            	// is dismissed.
            	Message msg = new Message();
            	msg.obj = resultMsg;
            	if(status==1){
            		msg.what = REQUEST_SUCCESS_CODE;
            	}else{
            		msg.what = REQUEST_FAIL_CODE;
            	}
            	mHandler.sendMessage(msg);
            }  
		}.start();
	}

	@Override
	public void onClick(View v) {
		int mId = v.getId();
		if(mId == R.id.back_btn){
			finish();
		}else if(mId == R.id.again_btn){
			// Without a network no dialog is shown and no thread starts; only a failure toast
			// appears.
			if(NetworkUtil.checkNetwork(this)){
				bindProgressDialog(UITools.getLocaleTextResource(R.string.requesting_data));
				submitDataThread();
			}else{
				Toast.makeText(this, UITools.getLocaleTextResource(R.string.submit_fail)+"!", Toast.LENGTH_SHORT).show();//提交失败
			}
		}else if(mId == R.id.over_btn){
			// Also closes the earlier password screen through its static reference, unless it is
			// null or already finishing.
			if(ForgetPwdActivity.activity!=null&&!ForgetPwdActivity.activity.isFinishing()){
				ForgetPwdActivity.activity.finish();
			}
			finish();
		}
	}
	
}
