/*
 * Renders a contact group row with its name, optional notes and group photo. Tapping the row or
 * the photo opens the group's card screen. The static getView helpers let list adapters reuse
 * rows: they create a view only when none is recycled, then rebind it with setModel.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactGroupCardFragment;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.util.StringUtil;

public class GroupListItemView extends FrameLayout {
	protected ImageView photoView;
	protected TextView nameView;
	protected TextView memoView;
	protected TextView sCodeView;
	protected DGroupModel model;

	public GroupListItemView(Context context) {
		super(context);
		initialize();
	}

	public GroupListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * Inflates into this view itself. gotoCardClickListener is a field initializer, which runs
	 * before the constructor body, so it is already set when it is attached here.
	 */
	protected void initialize() {
		LayoutInflater.from(getContext()).inflate(R.layout.contact_group_list_item, this);
		setBackgroundResource(R.drawable.list_item_bg_selector);
		
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		memoView = (TextView) findViewById(R.id.memo_view);
		sCodeView = (TextView) findViewById(R.id.scode_view);
		
		photoView.setOnClickListener(gotoCardClickListener);
		setOnClickListener(gotoCardClickListener);
	}

	public void setModel(DGroupModel model) {
		setModel(model, true);
	}
	
	/**
	 * Notes that are null or only whitespace hide the memo line entirely (GONE), so a recycled row
	 * never keeps a previous group's notes.
	 */
	public void setModel(DGroupModel model, boolean isCheck) {
		this.model = model;

		nameView.setText(model.getName());
		if (StringUtil.isNullOrWhiteSpace(model.getNotes())) {
			memoView.setVisibility(View.GONE);
		} else {
			memoView.setText(model.getNotes());
			memoView.setVisibility(View.VISIBLE);
		}
		ContactHelper.setGroupPhoto(photoView, model);
	}

	View.OnClickListener gotoCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads model at tap time, so setModel must have been called first. The group id
			// travels in the "groupId" extra.
			Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactGroupCardFragment.class);
			intent.putExtra("groupId", model.getGroupId());
			getContext().startActivity(intent);
		}
	};

	public static View getView(Activity activity, View convertView, DGroupModel model) {
		return getView(activity, convertView, model, true);
	}

	/**
	 * convertView must be null or a GroupListItemView; any other recycled view fails the cast.
	 */
	public static View getView(Activity activity, View convertView, DGroupModel model, boolean isCheck) {
		if (convertView == null) {
			convertView = new GroupListItemView(activity);
		}
		GroupListItemView itemView = (GroupListItemView) convertView;
		itemView.setModel(model, isCheck);
		return convertView;
	}
}
