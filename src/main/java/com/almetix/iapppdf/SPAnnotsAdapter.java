/*
 * Supplies the action labels offered for an annotation of a given subtype and shows them as white,
 * fixed-width text cells in a list. The constructor picks the labels once from the subtype. Text,
 * free-text, sound and stamp annotations get only delete, while lines, squares and circles get
 * border, color, tips and delete. Any other subtype leaves the list empty, so the adapter shows no
 * rows.
 */
package com.almetix.iapppdf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanor.pdf.core.SPAnnotSubtype;
import com.sydanor.pdf.core.SPAnnotation;
import com.almetix.iapppdf.util.SPLayoutUtil;
import com.almetix.iapppdf.util.SPStringConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑批注选项的适配器
 *
 */
public class SPAnnotsAdapter extends BaseAdapter {
	private final List<String> annot_list = new ArrayList<String>();
	private Context mContext;
	/**
	 * Compared with SPAnnotSubtype ordinals, so callers must pass an ordinal value.
	 */
	private long mSubType;
	private SPAnnotation mAnnot;

	public SPAnnotsAdapter(Context context, long subtype) {
		this.mContext = context;
		this.mSubType = subtype;
		if (this.mSubType == SPAnnotSubtype.SP_ANNOT_FREE_TEXT.ordinal()
				|| subtype == SPAnnotSubtype.SP_ANNOT_TEXT.ordinal()) {
			annot_list.add(SPStringConstant.DELETE);
		} else if (mSubType == SPAnnotSubtype.SP_ANNOT_LINE.ordinal()
				|| subtype == SPAnnotSubtype.SP_ANNOT_SQUARE.ordinal()
				|| subtype == SPAnnotSubtype.SP_ANNOT_CIRCLE.ordinal()) {
			annot_list.add(SPStringConstant.BORDER);
			annot_list.add(SPStringConstant.COLOR);
			annot_list.add(SPStringConstant.TIPS);
			annot_list.add(SPStringConstant.DELETE);
		} else if (mSubType == SPAnnotSubtype.SP_ANNOT_SOUND.ordinal()
				|| mSubType == SPAnnotSubtype.SP_ANNOT_STAMP.ordinal() ) {
			annot_list.add(SPStringConstant.DELETE);
		}
	}

	@Override
	public int getCount() {
		return annot_list.size();
	}
	@Override
	public String getItem(int position) {
		return annot_list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Rows have no identity of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tView = null;

		// Recycled cells are reused, and every property is set again below because a recycled cell
		// may still hold another row's text.
		if (convertView == null) {
			tView = new TextView(mContext);
			convertView = tView;
		} else {
			tView = (TextView) convertView;
		}

		// Each cell is 90 dp wide with height wrapping the text, with 10 dp horizontal and 5 dp
		// vertical padding converted to pixels for this context.
		AbsListView.LayoutParams tvParams = new AbsListView.LayoutParams(
				new ViewGroup.LayoutParams(SPLayoutUtil.dip2px(mContext, 90),
						ViewGroup.LayoutParams.WRAP_CONTENT));
		int pading_vertical = SPLayoutUtil.dip2px(mContext, 5);
		int pading_horizontal = SPLayoutUtil.dip2px(mContext, 10);
		tView.setLayoutParams(tvParams);
		tView.setPadding(pading_horizontal, pading_vertical, pading_horizontal,
				pading_vertical);
		tView.setGravity(Gravity.CENTER_VERTICAL);
		tView.setGravity(Gravity.CENTER_HORIZONTAL);
		// A fresh background drawable is built for each call, so recycled cells never share one
		// instance.
		tView.setBackgroundDrawable(SPLayoutUtil.getTextViewBG(mContext));
		tView.setTextColor(Color.WHITE);
		tView.setText(annot_list.get(position));
		return convertView;
	}
}
