/*
 * Supplies two fixed text labels, SIGN_V then SIGN_D, as uniformly styled TextViews for an
 * AdapterView. Each view is built in code rather than inflated. A recycled view is reused as a
 * TextView and fully restyled on every call.
 */
package com.almetix.iapppdf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almetix.iapppdf.util.SPLayoutUtil;
import com.almetix.iapppdf.util.SPStringConstant;

import java.util.ArrayList;
import java.util.List;

public class SPSignAdapter extends BaseAdapter {
	private Context		    mContext;
	
	/**
	 * Filled with exactly two entries by the constructor, and getCount reports its size.
	 */
	private final List<String> sign_list = new ArrayList<String>();
	
	public SPSignAdapter(Context c) {
		mContext  = c;
		sign_list.add(SPStringConstant.SIGN_V);
		sign_list.add(SPStringConstant.SIGN_D);
	}
	
	@Override
	public int getCount() {
		return sign_list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 TextView tv;
	        if (convertView == null) {
	            tv = new TextView(mContext);
	            convertView = tv;
	        } else {
	            tv = (TextView) convertView;
	        }
		
		// The width is 90dp converted to pixels through dip2px and the height wraps the text.
		// Padding is 5dp at top and bottom and 10dp at the sides.
		AbsListView.LayoutParams tvParams = new AbsListView.LayoutParams(
	              new ViewGroup.LayoutParams(SPLayoutUtil.dip2px(mContext, 90), ViewGroup.LayoutParams.WRAP_CONTENT));
	      int paddingV = SPLayoutUtil.dip2px(mContext, 5);
	      int paddingH = SPLayoutUtil.dip2px(mContext, 10);
	      tv.setLayoutParams(tvParams);
	      tv.setPadding(paddingH, paddingV, paddingH, paddingV);
	      tv.setGravity(Gravity.CENTER_VERTICAL);
	      tv.setGravity(Gravity.CENTER_HORIZONTAL);
	      tv.setBackgroundDrawable(SPLayoutUtil.getTextViewBG(mContext));
	      tv.setText(SPStringConstant.SIGN_V);
	      tv.setTextColor(0xffffffff);
	      // The final text is always the label at this position, e.g. position 1 shows SIGN_D.
	      tv.setText(sign_list.get(position));
		return convertView;
	}
}
