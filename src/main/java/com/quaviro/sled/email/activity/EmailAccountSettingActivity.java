/*
 * Shows the logged-in mail account's address, password, sender name and signature in editable
 * fields, saves edits back to the account, opens a separate screen to clear cached mail, and logs
 * out by wiping that account's stored data on a background thread. The logout thread reports
 * progress by sending message codes through an EmailHandle, and handleMessage reacts to them. The
 * static account field is shared state: dataToView loads it only when null, and the click handlers
 * and onActivityResult all read it. Result codes 11 and 12 tell the caller that an account was
 * deleted or that its cache was cleared.
 */
package com.quaviro.sled.email.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.service.LinkEmailService;
import com.quaviro.sled.email.utils.EmailHandle;
import com.quaviro.sled.email.utils.EmailUtil;
import com.quaviro.sled.model.EmailAccount;
import com.quaviro.sled.model.EmailAttachmentFileModel;
import com.quaviro.sled.model.EmailFolderModel;
import com.quaviro.sled.model.EmailMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.LabelInputView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//邮箱设置
public class EmailAccountSettingActivity extends EmailBaseActivity implements View.OnClickListener, EmailHandle.IHandleMessage{
	private View backView;
	private EditText editEmailAccount;
	private EditText editPassword;
	private EditText editSendNickName;
	private EditText editSigned;
	private View saveView;

	private LinearLayout cleanMailView;
	private TextView tbcleanMail;
	//注销帐号
	private Button logoutView;
    private LinearLayout logoutlaout;//帐号退出布局，当只有一个帐号的时候，隐藏注销按钮

	/**
	 * Static, so it keeps its value across instances of this activity; a later open reuses the
	 * same object instead of reloading the logged-in account.
	 */
	public static EmailAccount account;   //保存一个全局account对象

	private EmailHandle handle;
	private LinearLayout edtAccountView;

	ProgressDialog mProgressDialog;

	/**
	 * Codes for msg.what, sent through handle and matched in handleMessage.
	 */
	private final int STARTCLEAR = 0;
	private final int CLEARFINISH = 1;
	private final int SHOWDIALOG = 2;
	private final int SETMSG = 3;
	private final int CLOSEDLG = 4;
	private final int LOGINOUT = 5;
	
	/**
	 * Set before sending SHOWDIALOG or SETMSG, because those messages carry no text of their own.
	 */
	private String MSGString = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountsetting_activity);
		initviews();

		dataToView();
		
		// Created after dataToView; only the logout thread in onClick sends through it.
		handle = new EmailHandle(this);
		handle.sethandleMessageListener(this);
		
	}

	private void initviews() {
		backView = findViewById(R.id.back_view);
		backView.setOnClickListener(this);
		//吧帐号，密码，发件人，邮箱签名显示在view里
		editPassword = (EditText)findViewById(R.id.edit_text_emailpassword);
		editEmailAccount = (EditText)findViewById(R.id.edit_text_emailaccout);
		editSendNickName = (EditText)findViewById(R.id.edit_text_nickname);
		editSigned = ((LabelInputView)findViewById(R.id.edit_signed_input)).getInputView();
		//右上角保存
		saveView = findViewById(R.id.email_config_save);
		saveView.setOnClickListener(this);
		//清理缓存
		cleanMailView = (LinearLayout)findViewById(R.id.email_setting_clearcache);
		cleanMailView.setOnClickListener(this);
		//显示邮件缓存的邮件数量
		tbcleanMail = (TextView)findViewById(R.id.mailcount);

        //注销帐号按钮
		logoutView = (Button)findViewById(R.id.setting_logoutview);
		logoutView.setOnClickListener(this);
		logoutlaout = (LinearLayout)findViewById(R.id.setting_logoutlaout);

		edtAccountView = (LinearLayout)findViewById(R.id.edt_account);
		edtAccountView.setOnClickListener(this);
		
	}
	
	private void dataToView() {
		if(account==null) account = EmailAccount.getLoginAccount();

		if(account == null)return;

		//只有一个帐号的时候隐藏注销按钮
        int accountsize = getIntent().getIntExtra("accountsize",1);
		// The extra defaults to 1, so a caller that omits it also gets the logout section hidden.
		if(accountsize==1){
            logoutlaout.setVisibility(View.GONE);
        }

		editSendNickName.setText(account.senderName);
		editSigned.setText(account.signed);
		editEmailAccount.setText(account.userName);
		editPassword.setText(account.passWord);

		List<EmailMessageModel> allEmail = account.getAllEmail();
		// A null list counts as zero; with 5 stored messages the label reads "5封".
		int size = allEmail == null ? 0 : allEmail.size();

		tbcleanMail.setText(size+"封");
	}
	

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case CLOSEDLG:{
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
            break;
		}		
		case SETMSG:{
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.setMessage(MSGString);
			}
            break;
		}
		
		// The dialog is built once and then reused, so a later SHOWDIALOG keeps the earlier text
		// unless SETMSG replaced it.
		case SHOWDIALOG:{
			if(mProgressDialog == null){						
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setTitle("提示");
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(MSGString);
				mProgressDialog.setCanceledOnTouchOutside(false);
			}
			mProgressDialog.show();			
            break;
		}
		
		
		// Hands the deleted account back under "deleteaccount" with result code 11, then closes
		// this screen.
		case LOGINOUT:{
			Toast.makeText(this, "帐号注销成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("deleteaccount", account);
			setResult(11, intent);
			finish();
            break;
		}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.equals(backView)){
			finish();
			return;
		}
		// With no account loaded, every click other than back returns here before account is read.
		if(account == null) return;
		// Built for every non-back click, but only the clean-cache branch starts it.
		Intent intent = NormalFragmentActivity.makeIntent(this, EmailAccountSettingBusinessFragment.class);
		intent.putExtra("account", account.userName);
		if(v.equals(cleanMailView) ){ //清理缓存邮件
			// Business type 3 goes out with request code 4, which onActivityResult matches to
			// refresh the count.
			intent.putExtra("BusinessType", 3);
			startActivityForResult(intent, 4);
		} else if (v.equals(saveView)){	//保存

			if(account==null) return;
			String emailAccount = editEmailAccount.getText().toString().trim();
			Pattern regex;
			regex = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
					"(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");//校验邮箱是否合法的正则表达式
			Matcher matcher = regex.matcher(emailAccount);
			if(!matcher.matches()){
				Toast.makeText(this, "您输入的邮箱帐号不合法，请重新输入", Toast.LENGTH_SHORT).show();
				editEmailAccount.requestFocus();
				return;
			}
			if(TextUtils.isEmpty(editPassword.getText().toString().trim())){
				Toast.makeText(this, "请输入邮箱密码", Toast.LENGTH_SHORT).show();
				editPassword.requestFocus();
				return;
			}
			
			// Address and password are stored trimmed, while sender name and signature are stored
			// exactly as typed.
			account.userName = editEmailAccount.getText().toString().trim();
			account.passWord = editPassword.getText().toString().trim();
			account.senderName = editSendNickName.getText().toString();
			account.signed = editSigned.getText().toString();
			account.save();
			Toast.makeText(this, "信息保存成功", Toast.LENGTH_SHORT).show();
		} else if(v.equals(logoutView)){		////注销帐号
			// Order on this thread: stop the mail service, show the dialog, remove attachments,
			// folders and messages for this address, delete the account, pick a new default, then
			// close the dialog and finish.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					LinkEmailService.stopService(EmailAccountSettingActivity.this);
					MSGString = "正在注销帐号...";
					handle.sendEmptyMessage(SHOWDIALOG);
					List<EmailAttachmentFileModel> attachmentFileModels =  new Select()
																		   .from(EmailAttachmentFileModel.class)
																		   .where("emailAccount=?",account.userName)
																		   .execute();

					// EmailUtil removes each attachment's file before its database row is deleted.
					if(attachmentFileModels != null){
						for(EmailAttachmentFileModel attachmentFileModel : attachmentFileModels){
	                        EmailUtil.deleteAttment(attachmentFileModel);
	                        attachmentFileModel.delete();  //删除下载的附件
						}
					}
					//清除邮件文件夹数据
					new Delete().from(EmailFolderModel.class).where("emailAccount=?",account.userName).execute();
					//清除邮件数据
					new Delete().from(EmailMessageModel.class).where("emailAccount=?",account.userName).execute();
					//清除帐号数据
					account.delete();
					//设置默认登陆帐号
					EmailAccount defaultAccount = null;
					// The preferred default is the stored account whose address matches the app
					// user's email.
					defaultAccount = EmailAccount.getAccountByEmail(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getEmail());
					// Otherwise the first remaining account is used; if none is left, get(0)
					// throws and the catch lets the thread still send CLOSEDLG and LOGINOUT.
					try{
						if(defaultAccount == null){
							defaultAccount = EmailAccount.getAllAccount().get(0);
						}
					    defaultAccount.isLogin = true;
					    defaultAccount.save();
					}catch(Exception e){
						e.printStackTrace();
					}
					// Sent before LOGINOUT so the dialog is dismissed before the activity
					// finishes.
					handle.sendEmptyMessage(CLOSEDLG);
					
					handle.sendEmptyMessage(LOGINOUT);
					
				}
			}).start();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// resultCode is not checked: whenever the cleaning screen returns, the count is reloaded
		// and result 12 is set for the caller.
		if(requestCode == 4){  //清理缓存邮件
			List<EmailMessageModel> allEmail = account.getAllEmail();
			int size = allEmail==null ? 0 : allEmail.size();
			tbcleanMail.setText(size+"封");

			Intent intent = new Intent();
            setResult(12, intent);  //清除邮箱缓存
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
