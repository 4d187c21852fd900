/*
 * Lets the user sign in to a mail server. The account field is prefilled, and login() checks the
 * network, the address format and the password before a worker thread connects and saves the
 * account. The worker never touches views. It writes progressDialogMessageStr and store, then
 * posts the SHOWDIALOG, SETDIALOGMESSAGE, CLOSEDIALOG and AFTERLOGIN codes through handler, and
 * handleMessage acts on them. AFTERLOGIN finishes with RESULT_OK only when store was set; on
 * failure the form stays open for another try.
 */
package com.quaviro.sled.email.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Update;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.utils.ConnUtil;
import com.quaviro.sled.email.utils.EmailHandle;
import com.quaviro.sled.email.utils.EmailUtil;
import com.quaviro.sled.email.wedget.AlertDialog;
import com.quaviro.sled.email.wedget.EmailInputAutoCompleteTextView;
import com.quaviro.sled.email.wedget.PWInputEditText;
import com.quaviro.sled.model.EmailAccount;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Store;

public class LoginActivity extends EmailBaseActivity implements EmailHandle.IHandleMessage {
	
	
    private ProgressDialog mProgressDialog = null;
    /**
     * Text for the progress dialog, written by the login thread just before it posts a code that
     * reads it.
     */
    private String progressDialogMessageStr = "";

	private EmailInputAutoCompleteTextView tbAccount;// 邮箱账号
	private PWInputEditText tbPWD;
	private LinearLayout inputLayout;// 输入框布局
	private Button loginBtn;// 邮箱登录按钮
	
	private String user;// 登录账号
	private String password;// 登陆密码
	/**
	 * Connection from ConnUtil.login. It is null after a failed attempt, and handleMessage uses
	 * that null to tell failure from success.
	 */
	private Store store;// 存储的链接对象

	private boolean isLogining = false;// 当前是否正在登陆
	private boolean isHiddenPassWord = true;

	/**
	 * 登录线程返回消息常量
	 */
	private final int LOGIN = 0;
	/**
	 * These are the Message.what values switched on in handleMessage; the login thread posts them
	 * with sendEmptyMessage.
	 */
	private final int AFTERLOGIN = 1;//登录返回之后执行
	private final int SHOWDIALOG = 2;//显示进度条
	private final int SETDIALOGMESSAGE = 3;//设置进度条显示消息
	private final int CLOSEDIALOG = 4;//关闭进度条
	private final int UPDATELOGINSTATE = 5;
	private View backView;// 返回按钮
	private TextView titleView;// 标题
	private View loginSettingView;// 右上角设置按钮

	private EmailHandle handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_login);
        InItViews();
        DateToUI();
    }
    
	/*初始化加载界面控件*/
    private void InItViews() {
    	loginBtn = (Button) findViewById(R.id.email_login);
    	loginBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

    	backView = findViewById(R.id.back_view);
    	backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
				LoginActivity.this.setResult(RESULT_CANCELED);
			}
		});

    	titleView = (TextView) findViewById(R.id.title);
    	
    	inputLayout = (LinearLayout) findViewById(R.id.inputlayout);
    	// Bottom padding is half the display width, so a 1080-pixel-wide screen leaves 540 pixels
    	// below the inputs, with 15 on each side.
    	inputLayout.setPadding(15, 0, 15, getWindowManager().getDefaultDisplay().getWidth() / 2);
    	// 初始化输入框
    	tbAccount = (EmailInputAutoCompleteTextView) findViewById(R.id.email_edt_account);
    	tbAccount.setAdapterString(EmailUtil.emailSuffix);
    	tbPWD =  (PWInputEditText) findViewById(R.id.email_edt_password);
    	tbPWD.setRightDrawable(R.drawable.eye_open);
    	tbPWD.setRightDrawableClickListenner(new PWInputEditText.IEditTextRightDrawableClick() {

			@Override
			public void onEditTextRightDrawableClick() {
				// isHiddenPassWord is true while the text is masked. A click swaps between plain
				// text with the closed-eye icon and masked text with the open-eye icon, then flips
				// the flag at the end.
				if (isHiddenPassWord) {
					tbPWD.setRightDrawable(R.drawable.eye_closed);
					tbPWD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					tbPWD.setRightDrawable(R.drawable.eye_open);
					tbPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				tbPWD.postInvalidate();
				CharSequence charSequence = tbPWD.getText();
				// Puts the cursor back at the end of the text after the transformation changes.
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
				isHiddenPassWord = !isHiddenPassWord;
			}
		});
    	
    	tbPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	
    	loginSettingView = findViewById(R.id.title_loginsetting_view);
    	loginSettingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(CMBaseActivity.currentActivity, EmailServerConfigActivity.class);
		        startActivity(intent);
			}
		});
        // handleMessage receives the codes the login thread posts through this handler, since this
        // activity is set as its notify target.
        handler = new EmailHandle(getActivity());
        handler.notify = this;
        tbPWD.requestFocus();
	}
	
	
	
	/**
	 * 显示表格数据
	 */
	private void DateToUI() {
		List<EmailAccount> items = EmailAccount.getAllAccount();// 获取表格中的数据
		// Prefers the first stored account's userName. With none stored, it falls back to the
		// signed-in user's profile email, and an empty or null email leaves the field empty.
		if (items != null && items.size() >= 1) {//获取本地邮箱账号
			tbAccount.setText(items.get(0).userName);
		} else {
			tbAccount.setText(TextUtils.isEmpty(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getEmail()) ? "" : ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getEmail());
		}
	}
    

	
    /**
     * 用户登陆邮件服务器
     */
    private boolean login() {
    	String check = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";  
    	
    	// Checks run in this order: network, address, empty password. The first failure shows a
    	// toast and returns false without starting the thread.
    	if (!ConnUtil.isNetworkAvailable(this.getBaseContext())) {
    		Toast.makeText(this.getBaseContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
    		return false;
    	}
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(tbAccount.getText().toString().trim());
		if (!matcher.matches()) {
			Toast.makeText(this, "请输入邮箱帐号", Toast.LENGTH_SHORT).show();
			return false;
		}

		// A password of only spaces counts as empty.
		if (tbPWD.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入邮箱密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		user = tbAccount.getText().toString().trim();
		// Both values are trimmed, so leading or trailing spaces are never sent or saved.
		password = tbPWD.getText().toString().trim();

		// 新开线程进行与邮件服务器连接
		new Thread(new Runnable() {
			public void run() {
				isLogining = true;
				progressDialogMessageStr = "正在登录帐号...";
				handler.sendEmptyMessage(SHOWDIALOG);
				// Reset so that an exception thrown before assignment leaves store null for
				// AFTERLOGIN.
				store = null;
				boolean isException = false;
				try {
					store = ConnUtil.login(user,password);
				} catch (Exception e) {
					isException = true;
					e.printStackTrace();
				}
				// A thrown exception and a null return both count as failure. The failure text
				// shows for 1.5 seconds, then the dialog closes and AFTERLOGIN, seeing a null
				// store, leaves the form open.
				if (isException || store == null) {
					progressDialogMessageStr = "登录失败！！！";
					handler.sendEmptyMessage(SETDIALOGMESSAGE);
					try {
						Thread.currentThread().sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(CLOSEDIALOG);
					handler.sendEmptyMessage(AFTERLOGIN);
					return;
				}
				//登录成功后设置当前登录邮箱用户对象
				new Update(EmailAccount.class).set("isLogin=0").execute();
				// Reuses the row for this address if one exists, so repeated logins update it
				// rather than add another.
				EmailAccount emailAccount = EmailAccount.getAccountByEmail(user);
                String belongUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
				if (emailAccount == null) {
				    emailAccount = new EmailAccount();
                }
				emailAccount.isLogin = true;
			    emailAccount.belongUserId = belongUserId;
                emailAccount.passWord = password;
                emailAccount.userName = user;
                emailAccount.save();
                LoginEnvironment.getInstance().setcurrentLoginUser(user);
                LoginEnvironment.getInstance().setcurrentLoginPassword(password);
				progressDialogMessageStr = "登录成功";
                handler.sendEmptyMessage(SETDIALOGMESSAGE);
                handler.sendEmptyMessage(CLOSEDIALOG);
                // CLOSEDIALOG follows SETDIALOGMESSAGE at once, so the success text barely shows
                // before AFTERLOGIN finishes the activity.
                handler.sendEmptyMessage(AFTERLOGIN);
			}

		}).start();
		// Returns as soon as the thread starts. true means only that the checks passed, not that
		// the login succeeded.
		return true;
	}
    
	@SuppressWarnings({ "unused", "deprecation" })
	private void createAlertDialog(String contentStr) {
		AlertDialog dialog = new AlertDialog(BaseActivity.currentActivity).builder();
		dialog.setMsg(contentStr)
		.show();
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case LOGIN: {
			login();
			break;
		}
		case AFTERLOGIN: {
			// isLogining is cleared on both outcomes, but only a non-null store leads on to
			// finishing.
			isLogining = false;
			if (store != null) {
			    // Records the current time as the last server search for the inbox and four other
			    // named folders, then hands the connection to LoginEnvironment.
			    LoginEnvironment.getInstance().setLastSearchInServerTime(MainActivity.currentActivity, null, "INBOX", new Date().toString());
                LoginEnvironment.getInstance().setLastSearchInServerTime(MainActivity.currentActivity, null, "已发送", new Date().toString());
                LoginEnvironment.getInstance().setLastSearchInServerTime(MainActivity.currentActivity, null, "草稿箱", new Date().toString());
                LoginEnvironment.getInstance().setLastSearchInServerTime(MainActivity.currentActivity, null, "已删除", new Date().toString());
                LoginEnvironment.getInstance().setLastSearchInServerTime(MainActivity.currentActivity, null, "未读件", new Date().toString());
                LoginEnvironment.getInstance().store = store;
		        // The caller receives the trimmed user and password together with RESULT_OK.
		        Intent intent = new Intent();
		        intent.putExtra("user", user);
		        intent.putExtra("password", password);
		        setResult(RESULT_OK, intent);
		        finish();
			}
			
			return;
		}
		case SHOWDIALOG: {
            // The dialog takes the current message only when it is created. An existing dialog is
            // shown again with its old text.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setTitle("温馨提示");
                mProgressDialog.setIndeterminate(true);
                // Not cancelable, so it goes away only on CLOSEDIALOG.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(progressDialogMessageStr);
            }
            mProgressDialog.show();
			return ;
		}
		case SETDIALOGMESSAGE: {
		    if (mProgressDialog != null) {
                mProgressDialog.setMessage(progressDialogMessageStr);
            }
			return ;
		}
		case CLOSEDIALOG: {
            if ((mProgressDialog != null)) {
                mProgressDialog.dismiss();
                // Nulled so the next SHOWDIALOG builds a fresh dialog with the new message.
                mProgressDialog = null;
            }
			return ;
		}
		default:
			break;
		}
		
	}
}
