package com.quaviro.sled.email.wedget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.email.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sheet of actions at the bottom of the screen: an optional title, one row per added item and a
 * cancel row. Tapping a row closes the sheet and calls the item's listener with its index (from 1).
 */
public class ActionSheetDialog {
	private final Context context;
	private Dialog dialog;
	private LinearLayout contentLayout;
	private TextView titleView;
	private final List<ActionSheetDialog2.SheetItem> sheetItems = new ArrayList<ActionSheetDialog2.SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.GRAY);
		titleView.setPadding(0, 20, 0, 20);
		titleView.setVisibility(View.GONE);
		contentLayout.addView(titleView);
		dialog = new Dialog(context, R.style.ContactDialog);
		dialog.setContentView(contentLayout);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItems.add(new ActionSheetDialog2.SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		for (int i = 0; i < sheetItems.size(); i++) {
			final int index = i + 1;
			final ActionSheetDialog2.SheetItem sheetItem = sheetItems.get(i);
			ActionSheetItemView itemView = new ActionSheetItemView(context, sheetItem);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (sheetItem.itemClickListener != null)
						sheetItem.itemClickListener.onClick(index);
				}
			});
			contentLayout.addView(itemView.getView());
		}
		ActionSheetItemView cancelView = new ActionSheetItemView(context,
				new ActionSheetDialog2.SheetItem("取消", SheetItemColor.Blue, null));
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		contentLayout.addView(cancelView.getView());
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E");

		private final String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
