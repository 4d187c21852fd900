package com.quaviro.sled.email.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.email.R;
import com.quaviro.sled.email.common.Common;
import com.quaviro.sled.email.entity.Contact;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.utils.EmailUtil;
import com.quaviro.sled.model.EmailAccount;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Writes and sends a message from the signed-in account: recipients and copies (typed, separated
 * by ";", or picked from the address book), subject, text (with the account's signature) and
 * attached local files. Extras: "ToContactList" and "CcContactList" (Contact lists), "subject",
 * "body".
 */
public class EditEmailActivity extends EmailBaseActivity {
	private static final int REQUEST_TO = 1;
	private static final int REQUEST_CC = 2;
	private static final int REQUEST_ATTACHMENT = 3;

	private EditText toView;
	private EditText ccView;
	private EditText subjectView;
	private EditText contentView;
	private LinearLayout attachmentLayout;
	private final List<String> attachmentPaths = new ArrayList<String>();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity_edit);
		Intent intent = getIntent();
		addContacts(toView, intent.<Contact>getParcelableArrayListExtra("ToContactList"));
		addContacts(ccView, intent.<Contact>getParcelableArrayListExtra("CcContactList"));
		if (intent.hasExtra("subject"))
			subjectView.setText(intent.getStringExtra("subject"));
		String body = intent.getStringExtra("body");
		EmailAccount account = EmailAccount.getLoginAccount();
		String signed = account == null || TextUtils.isEmpty(account.signed) ? "" : "\n\n" + account.signed;
		contentView.setText((body == null ? "" : body) + signed);
	}

	@Override
	protected void initViews() {
		super.initViews();
		toView = (EditText) findViewById(R.id.email_edit_to);
		ccView = (EditText) findViewById(R.id.email_edit_cc);
		subjectView = (EditText) findViewById(R.id.email_edit_subject);
		contentView = (EditText) findViewById(R.id.email_edit_content);
		attachmentLayout = (LinearLayout) findViewById(R.id.email_edit_attachments);
		// The address book can be picked from where the server keeps one.
		int contactVisibility = Common.emailPrivateContactEnable ? View.VISIBLE : View.GONE;
		findViewById(R.id.email_edit_to_add).setVisibility(contactVisibility);
		findViewById(R.id.email_edit_cc_add).setVisibility(contactVisibility);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.email_edit_to_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(EditEmailActivity.this, EmailContactMulitSelectedActivity.class), REQUEST_TO);
			}
		});
		findViewById(R.id.email_edit_cc_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(EditEmailActivity.this, EmailContactMulitSelectedActivity.class), REQUEST_CC);
			}
		});
		findViewById(R.id.email_edit_attach).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(ModuleApiManager.getDiskApi().generateGoLocalIntent(EditEmailActivity.this, 4,
						ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), 1), REQUEST_ATTACHMENT);
			}
		});
		findViewById(R.id.email_send_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private static void addContacts(EditText view, List<Contact> contacts) {
		if (contacts == null)
			return;
		StringBuilder sb = new StringBuilder(view.getText().toString().trim());
		for (Contact contact : contacts) {
			if (contact == null || TextUtils.isEmpty(contact.getEmail()))
				continue;
			if (sb.length() > 0 && !sb.toString().endsWith(";"))
				sb.append(";");
			sb.append(contact.getEmail());
		}
		view.setText(sb.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == REQUEST_TO || requestCode == REQUEST_CC) {
			addContacts(requestCode == REQUEST_TO ? toView : ccView, data.<Contact>getParcelableArrayListExtra("contactList"));
		} else if (requestCode == REQUEST_ATTACHMENT) {
			String path = data.getStringExtra("path");
			if (!TextUtils.isEmpty(path) && new File(path).isFile() && !attachmentPaths.contains(path))
				addAttachment(path);
		}
	}

	private void addAttachment(final String path) {
		attachmentPaths.add(path);
		final View row = LayoutInflater.from(this).inflate(R.layout.email_edit_attachment_item, attachmentLayout, false);
		((TextView) row.findViewById(R.id.email_attachment_name)).setText(new File(path).getName());
		row.findViewById(R.id.email_attachment_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachmentPaths.remove(path);
				attachmentLayout.removeView(row);
			}
		});
		attachmentLayout.addView(row);
	}

	/**
	 * "a@x; b@y" as checked addresses; null (after a message) when one is not an address.
	 */
	private String addresses(EditText view, boolean required) {
		String text = view.getText().toString().trim().replace('；', ';').replace(',', ';');
		if (TextUtils.isEmpty(text)) {
			if (required) {
				Toast.makeText(this, "请输入收件人", Toast.LENGTH_SHORT).show();
				view.requestFocus();
				return null;
			}
			return "";
		}
		try {
			for (InternetAddress address : InternetAddress.parse(text.replace(';', ','), true))
				address.validate();
			return text;
		} catch (AddressException e) {
			Toast.makeText(this, "邮箱地址格式不正确", Toast.LENGTH_SHORT).show();
			view.requestFocus();
			return null;
		}
	}

	private void send() {
		final String to = addresses(toView, true);
		if (to == null)
			return;
		final String cc = addresses(ccView, false);
		if (cc == null)
			return;
		final String subject = subjectView.getText().toString().trim();
		final String content = contentView.getText().toString();
		if (LoginEnvironment.getInstance().getCurrentLoginUser() == null) {
			Toast.makeText(this, "请先登录邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在发送...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		final List<String> paths = new ArrayList<String>(attachmentPaths);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					EmailUtil.sendEmail(to, cc, subject, content, paths);
				} catch (Exception e) {
					LogPrint.debug("EditEmailActivity", "send failed: " + e);
					error = e;
				}
				final boolean sent = error == null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (sent) {
							Toast.makeText(EditEmailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(EditEmailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
