package com.quaviro.sled.email.wedget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.email.R;

/**
 * Small message box with up to two buttons; a button runs its listener and closes the box.
 */
public class AlertDialog {
	private final Context context;
	private Dialog dialog;
	private TextView msgView;
	private LinearLayout buttonLayout;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		msgView = new TextView(context);
		msgView.setGravity(Gravity.CENTER);
		msgView.setTextColor(Color.BLACK);
		msgView.setPadding(30, 40, 30, 40);
		layout.addView(msgView);
		buttonLayout = new LinearLayout(context);
		layout.addView(buttonLayout);
		dialog = new Dialog(context, R.style.ContactDialog);
		dialog.setContentView(layout, new ViewGroup.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setMsg(String msg) {
		msgView.setText(msg);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		return addButton(text, listener);
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		return addButton(text, listener);
	}

	private AlertDialog addButton(String text, final View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				dialog.dismiss();
			}
		});
		buttonLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return this;
	}

	public void show() {
		// A box without buttons still gets one to close it.
		if (buttonLayout.getChildCount() == 0)
			addButton("确定", null);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
