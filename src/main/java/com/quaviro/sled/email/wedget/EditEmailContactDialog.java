/*
 * Provides a dialog for entering or viewing a contact's name and email address. Callers set the
 * contact, the read-only flag and the listener before show(), because show() copies the contact
 * into the fields each time. Pressing the action button either sends mail to the contact or checks
 * the input and returns a filled Contact through IAddContact. The button's current text decides
 * which of these happens.
 */
package com.quaviro.sled.email.wedget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaviro.sled.email.R;
import com.quaviro.sled.email.activity.EditEmailActivity;
import com.quaviro.sled.email.entity.Contact;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditEmailContactDialog extends Dialog implements View.OnClickListener {
	private EditText tbName;
	private EmailInputAutoCompleteTextView tbEmail;
	private Button btnAction;

	private Button titleView;
	protected View backView;

	private View nameView;
	private IAddContact onAddContactlistener;
	/**
	 * When null at save time, a new Contact is created; otherwise the given object is changed in
	 * place, so the caller's instance is updated.
	 */
	private Contact contact;

	public void setOnAddContactlistener(IAddContact onAddContactlistener) {
		this.onAddContactlistener = onAddContactlistener;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public EditEmailContactDialog(Context context) {
		super(context, R.style.ContactDialog);
		// 设定布局
		setContentView(R.layout.email_editcontactctrl);
		InItUI();
	}

	@Override
	public void show() {
		DataToUI();
		super.show();
	}

	private void InItUI() {
		tbName = (EditText) findViewById(R.id.tbcontactname);
		tbEmail = (EmailInputAutoCompleteTextView) findViewById(R.id.tbcontactemail);
		btnAction = (Button) findViewById(R.id.btnaction);
		btnAction.setOnClickListener(this);
		backView = findViewById(R.id.back_view);
		backView.setOnClickListener(this);
		titleView = (Button) findViewById(R.id.dialogtitle);
		nameView = (View) findViewById(R.id.contactname);
		// The dialog can still be closed through the back view, or through other dismissal paths
		// that this setting does not block.
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		lp.width = d.getWidth();
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN // 关闭软键盘
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialogWindow.setAttributes(lp);
	}

	private void DataToUI() {
		// With no contact, the fields keep whatever text they already hold.
		if (contact == null)
			return;
		tbEmail.setText(contact.getEmail());
		tbName.setText(contact.getName());
		// Read-only mode also changes the button text, and onClick relies on that text to choose
		// the send-mail path.
		if (readOnly) {
			tbName.setEnabled(!readOnly);
			tbEmail.setEnabled(!readOnly);
			btnAction.setText("发邮件");
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setActionBtnText(String title) {
		btnAction.setText(title);
	}

	/**
	 * Defaults to false, so the fields stay editable unless setReadOnly(true) is called before
	 * show().
	 */
	private boolean readOnly;

	public void setNameViewVisible(int visibility) {
		nameView.setVisibility(visibility);
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setBackViewVisible(int visibility) {
		backView.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnAction)) {
			Button btn = (Button) v;
			// The check is a substring match on the label, so a label passed to setActionBtnText
			// that contains "邮件" also takes this path. The dialog is not dismissed after starting
			// the activity.
			if (btn.getText().toString().contains("邮件")) {

				ArrayList<Contact> checkContactList = new ArrayList<Contact>();
				checkContactList.add(contact);
				Intent i = new Intent(getContext(), EditEmailActivity.class);
				// The contact is passed as a one-element list under the key "ToContactList".
				i.putParcelableArrayListExtra("ToContactList", checkContactList);
				getContext().startActivity(i);
				return;
			}
			if (checkData()) {
				if (contact == null) {
					contact = new Contact();
				}
				contact.setEmail(tbEmail.getText().toString().trim());
				contact.setName(tbName.getText().toString().trim());
				if (onAddContactlistener != null) {
					onAddContactlistener.AddContact(contact);
				}
				// The dialog is dismissed only after the input passes checkData, and whether or
				// not a listener is set.
				dismiss();
			}
		} else if (v.equals(backView)) {
			dismiss();
		}
	}

	private boolean checkData() {
		String name = tbName.getText().toString().trim();
		String email = tbEmail.getText().toString().trim();
		// A name is required only when the name row is not GONE; a row that is merely INVISIBLE
		// still requires it.
		if (name.equals("") && nameView.getVisibility() != View.GONE) {
			Toast.makeText(getContext(), "请输入联系人名字", 0).show();
			tbName.requestFocus();
			return false;
		} else {
			if (email.equals("")) {
				Toast.makeText(getContext(), "请输入联系人邮箱帐号", 0).show();
				tbEmail.requestFocus();
				return false;
			} else {
				String check = "^[a-z0-9A-Z_+]+([-.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(email);
				if (matcher.matches()) {
					return true;
				} else {
					Toast.makeText(getContext(), "请输入合法的联系人邮箱帐号", 0).show();
					tbEmail.requestFocus();
					return false;
				}
			}
		}

	}

	/**
	 * Receives the validated, filled contact when the action button saves.
	 */
	public static interface IAddContact {
		void AddContact(Contact contact);
	}
}
