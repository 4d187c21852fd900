/*
 * Builds one row of an action sheet from a SheetItem: its text, text color and optional left and
 * right icons. Each row is a fixed 45dp high. Callers take the row through getView and add it to
 * their own layout. Background and click handling are set on the same row layout that getView
 * returns.
 */
package com.quaviro.sled.email.wedget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.email.R;

public class ActionSheetItemView {

	private Context context;
	private ActionSheetDialog2.SheetItem sheetItem;
	private LinearLayout linearLayout;

	public ActionSheetItemView(Context context, ActionSheetDialog2.SheetItem sheetItem) {
		super();
		this.context = context;
		this.sheetItem = sheetItem;
		// The view is inflated with no parent, so its own layout params are replaced by the ones
		// set at the end of the constructor.
		View v = LayoutInflater.from(this.context).inflate(R.layout.actionsheetitemview, null);
		ImageView lIcon = (ImageView) v.findViewById(R.id.actionsheetlefticon);
		TextView textView = (TextView) v.findViewById(R.id.actionsheettext);
		ImageView rIcon = (ImageView) v.findViewById(R.id.actionsheetrighticon);
		linearLayout = (LinearLayout) v.findViewById(R.id.actionsheetitemview);
		// 设置文字
		textView.setText(sheetItem.name);
		textView.setTextSize(16.0f);
		// 设置颜色
		if (sheetItem.color == null) {
			textView.setTextColor(Color.parseColor(ActionSheetDialog.SheetItemColor.Blue.getName()));
		} else {
			textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
		}
		// 设置右边图标
		if (sheetItem.rightIcon > 0) {
			rIcon.setVisibility(View.VISIBLE);
			rIcon.setImageResource(sheetItem.rightIcon);
		}

		// 设置左边图标
		if (sheetItem.leftIcon > 0) {
			lIcon.setVisibility(View.VISIBLE);
			lIcon.setImageResource(sheetItem.leftIcon);
		} else {
			// With no left icon, its maximum width is set to 0 so it takes no room.
			lIcon.setMaxWidth(0);
		}
		float density = this.context.getResources().getDisplayMetrics().density;
		// Converts 45dp to pixels, rounded to nearest: density 2.0 gives 90.5, cast to 90; density
		// 1.5 gives 68.
		int pixi = (int) (45 * density + 0.5f);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixi));
	}

	public void setBackgroundResource(int resid) {
		linearLayout.setBackgroundResource(resid);
	}

	public void setOnClickListener(View.OnClickListener l) {
		linearLayout.setOnClickListener(l);
	}

	public LinearLayout getView() {
		return linearLayout;
	}

}
