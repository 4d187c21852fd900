/*
 * Presents a menu whose entries either broadcast a chosen mail folder and close, open the contact
 * or attachment screens, or clear cached data after a confirmation dialog. A folder choice travels
 * as a local broadcast under ACTION_SELECTEDFOLDERCHANGE with a "folderName" extra. Downloaded
 * files are deleted directly in the dialog's click handler. Clearing cached mail instead starts a
 * worker thread that posts message codes through an EmailHandle to handleMessage, which shows and
 * updates a progress dialog and then empties the database tables and in-memory folder lists. The
 * worker waits for EmailListFragment to stop loading first, and it posts SHOWDIALOG, SETMSG,
 * STARTCLEAR and CLEARFINISH in that order.
 */
package com.quaviro.sled.email.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.email.R;
import com.quaviro.sled.email.common.Common;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.fragment.EmailListFragment;
import com.quaviro.sled.email.utils.EmailHandle;
import com.quaviro.sled.email.utils.EmailUtil;
import com.quaviro.sled.email.wedget.AlertDialog;
import com.quaviro.sled.model.EmailAttachmentFileModel;
import com.quaviro.sled.model.EmailMessageModel;

import java.io.File;

/**
 * Mail "more functions" page: folder switching, contacts, attachments and cache clearing.
 */
public class EmailMoreFunctionsActivity  extends EmailBaseActivity implements View.OnClickListener,EmailHandle.IHandleMessage{

	/**
	 * Prefixed with AppGlobal.packageName so the action is specific to this app; receivers read
	 * the "folderName" extra to switch folders.
	 */
	public static final String ACTION_SELECTEDFOLDERCHANGE = AppGlobal.packageName + ".com.email.SELECTEDFOLDERCHANGE";
	private View backView;
	private View inboxView;
	private View sendView;
	private View delView;
	private View draftView;
	private View contactView;
	private View attmentView;
	private View clearEmailView;
	private View clearAttmentView;
	private EmailHandle handle;
	/**
	 * Codes posted through handle by the clearing thread and dispatched by the switch in
	 * handleMessage, so each value must stay distinct.
	 */
	private final int STARTCLEAR = 0;//clearing started
	private final int CLEARFINISH = 1;//clearing finished
	private final int SHOWDIALOG = 2;//show the progress dialog
	private final int SETMSG = 3;//update the progress dialog message
	private final int CLOSEDLG = 4;//close the progress dialog
	/**
	 * Written by the worker thread just before it posts SETMSG; handleMessage copies it into the
	 * progress dialog.
	 */
	private String MSGString = "";
	
	/**
	 * Created lazily on the first SHOWDIALOG and reused by later clears; the null checks in
	 * handleMessage cover codes that arrive before it exists.
	 */
	ProgressDialog mProgressDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_activity_morefunction);
        initView();
        initListenner();
        // Registering this activity as the listener routes every code posted to handle into
        // handleMessage.
        handle = new EmailHandle(this);
        handle.sethandleMessageListener(this);
    }

    
	private void initView() {
		backView = findViewById(R.id.back_view);
		inboxView = findViewById(R.id.inboxview);
		sendView = findViewById(R.id.sendview);
		delView = findViewById(R.id.deleteview);
		draftView = findViewById(R.id.draftview);
		contactView= findViewById(R.id.contentview);
		attmentView = findViewById(R.id.attachmentview);
		this.clearEmailView = this.findViewById(R.id.email_setting_clearcache);
		this.clearAttmentView = this.findViewById(R.id.email_setting_clearemailcache);
		// When Common.emailPrivateContactEnable is false, GONE removes the contact entry from the
		// layout; its click listener is still attached below.
		if(Common.emailPrivateContactEnable){
			contactView.setVisibility(View.VISIBLE);
		}else{
			contactView.setVisibility(View.GONE);
		}
	}


	private void initListenner() {
		backView.setOnClickListener(this);
		inboxView.setOnClickListener(this);
		sendView.setOnClickListener(this);
		delView.setOnClickListener(this);
		draftView.setOnClickListener(this);
		contactView.setOnClickListener(this);
		attmentView.setOnClickListener(this);
		this.clearAttmentView.setOnClickListener(this);
		this.clearEmailView.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if(v.equals(backView)){
			this.finish();
		}else if(v.equals(inboxView)){
			// The inbox entry sends a fixed folder-name literal, while the sent, deleted and draft
			// entries resolve their names through EmailUtil.getFolderName for the current login
			// user.
			Intent in = new Intent(ACTION_SELECTEDFOLDERCHANGE);
			in.putExtra("folderName","\u6536\u4ef6\u7bb1");
			BaseApplication.Instance.sendLocalBroadcast(in);//notify the folder change
			finish();
		}else if(v.equals(sendView)){
			Intent in = new Intent(ACTION_SELECTEDFOLDERCHANGE);
			in.putExtra("folderName",
					EmailUtil.getFolderName(LoginEnvironment.getInstance().getCurrentLoginUser(),"\u5df2\u53d1\u9001"));
			BaseApplication.Instance.sendLocalBroadcast(in);//notify the folder change
			finish();
		}else if(v.equals(delView)){
			Intent in = new Intent(ACTION_SELECTEDFOLDERCHANGE);
			in.putExtra("folderName", 
					EmailUtil.getFolderName(LoginEnvironment.getInstance().getCurrentLoginUser(),"\u5df2\u5220\u9664"));
			BaseApplication.Instance.sendLocalBroadcast(in);//notify the folder change
			finish();
		}else if(v.equals(draftView)){
			Intent in = new Intent(ACTION_SELECTEDFOLDERCHANGE);
			in.putExtra("folderName",
					EmailUtil.getFolderName(LoginEnvironment.getInstance().getCurrentLoginUser(),"\u8349\u7a3f\u7bb1"));
			BaseApplication.Instance.sendLocalBroadcast(in);//notify the folder change
			finish();
		}else if(v.equals(contactView)){
			Intent in = new Intent();
			in.setClass(this, EmailContactActivity.class);
			this.startActivity(in);
		}else if(v.equals(attmentView)){
			Intent in = new Intent();
			in.setClass(this, AttachmentmanagerActivity.class);
			this.startActivity(in);
		}else if(v.equals(this.clearAttmentView)){
			// In both clear dialogs, the clearing action is attached through setNegativeButton and
			// the dismiss-only handler through setPositiveButton, so swapping these calls changes
			// which button clears.
			final AlertDialog dlg = new AlertDialog(this.getActivity()).builder();
			dlg.setMsg("\u786e\u8ba4\u8981\u6e05\u7406\u6240\u6709\u5df2\u4e0b\u8f7d\u7684\u9644\u4ef6\u5417\uff1f")
			.setNegativeButton("\u786e\u5b9a", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//delete all downloaded attachments
					File targetDir = new File(AppGlobal.sdcardDir + "Email/Attachment");
					// Only direct children are deleted, and File.delete fails on a non-empty
					// directory, so a nested folder that still holds files is kept.
					if(targetDir.exists() && targetDir.isDirectory()){
						File[] fileItems = targetDir.listFiles();
						for (File child : fileItems) {
							child.delete();
						}
					}
					//delete all files in the Email/image directory
					targetDir = new File(AppGlobal.sdcardDir + "Email/image");
					if(targetDir.exists() && targetDir.isDirectory()){
						File[] fileItems = targetDir.listFiles();
						for (File child : fileItems) {
							child.delete();
						}
					}
					// Delete results are not inspected, so this toast appears even when neither
					// directory existed.
					Toast.makeText(getActivity(), "\u9644\u4ef6\u5df2\u6e05\u7406\u5b8c\u6210", Toast.LENGTH_SHORT).show();
				}
			})
			.setPositiveButton("\u53d6\u6d88", new View.OnClickListener() {
				@Override
				public void onClick(View v) {dlg.dismiss();}
			})
			.setCancelable(true);
			dlg.show();
		}else if(v.equals(this.clearEmailView)){
			final AlertDialog dlg = new AlertDialog(this.getActivity()).builder();
			dlg.setMsg("\u786e\u8ba4\u8981\u6e05\u7406\u6240\u6709\u90ae\u4ef6\u7f13\u5b58\u5417\uff1f")
			.setNegativeButton("\u786e\u5b9a", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The wait loop below sleeps, so the work runs on a new thread to keep it off
					// the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The dialog is requested before polling so that it is visible while
							// the thread waits.
							Message msg = new Message();
							msg.what = SHOWDIALOG;
							handle.sendMessage(msg);
							//wait until the mail list has finished loading
							while(EmailListFragment.getIsLoading()){
								try {
									Thread.currentThread().sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// MSGString must be assigned before SETMSG is posted, because
							// handleMessage reads the field when that code arrives.
							MSGString = "\u6b63\u5728\u6e05\u7406...";
							msg = new Message();
							msg.what = SETMSG;
							handle.sendMessage(msg);
							
							// STARTCLEAR is posted ahead of CLEARFINISH, but the deletion itself
							// happens only when CLEARFINISH is handled.
							msg = new Message();
							msg.what = STARTCLEAR;
							handle.sendMessage(msg);
							msg = new Message();
							msg.what = CLEARFINISH;
							handle.sendMessage(msg);
						}
					}).start();
				}
			})
			.setPositiveButton("\u53d6\u6d88", new View.OnClickListener() {
				@Override
				public void onClick(View v) {dlg.dismiss();}
			})
			.setCancelable(true);
			dlg.show();
		}
	}


	@Override
	public void handleMessage(Message msg) {
		// The worker posts SHOWDIALOG, SETMSG, STARTCLEAR and CLEARFINISH in that order; nothing
		// in this class posts CLOSEDLG.
		switch (msg.what) {
		case STARTCLEAR:

			break;
		case CLEARFINISH:
			//remove all cached mails and their attachments
			new Delete().from(EmailMessageModel.class).where("1=1").execute();
			new Delete().from(EmailAttachmentFileModel.class).where("1=1").execute();
			//clear the in-memory folder caches
			LoginEnvironment.getInstance().getEmail("\u6536\u4ef6\u7bb1").clear();
			LoginEnvironment.getInstance().getEmail("\u5df2\u53d1\u9001").clear();
			LoginEnvironment.getInstance().getEmail("\u8349\u7a3f\u7bb1").clear();
			LoginEnvironment.getInstance().getEmail("\u5df2\u5220\u9664").clear();
			LoginEnvironment.getInstance().getEmail("\u6807\u661f\u90ae\u4ef6").clear();
			LoginEnvironment.getInstance().getEmail("\u672a\u8bfb\u90ae\u4ef6").clear();
			LoginEnvironment.getInstance().getEmail("\u5783\u573e\u90ae\u4ef6").clear();
			EmailListFragment.dataSrcFlg = "";
			// The dialog is dismissed here directly rather than through a CLOSEDLG code.
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			Toast.makeText(this.getActivity(), "\u90ae\u4ef6\u5df2\u6e05\u7406\u5b8c\u6210", Toast.LENGTH_SHORT).show();
			break;
		case SHOWDIALOG:
	        // The initial message is set only when the dialog is built, so a second clear re-shows
	        // the text left by the previous SETMSG until the next SETMSG replaces it.
	        if(mProgressDialog == null){
	            mProgressDialog = new ProgressDialog(this.getActivity());
	            mProgressDialog.setTitle("\u63d0\u793a");
	            mProgressDialog.setIndeterminate(true);
	            mProgressDialog.setMessage("\u6b63\u5728\u7edf\u8ba1\u7f13\u5b58\u4fe1\u606f...");
	            mProgressDialog.setCanceledOnTouchOutside(false);
	        }
	        mProgressDialog.show();
			break;
		case SETMSG:
			// Ignored while the dialog is not showing, so a SETMSG arriving after dismissal has no
			// effect.
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.setMessage(this.MSGString);
			}
			break;
		case CLOSEDLG:
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

}
