/*
 * Binds a group model into a checkable row that shows the name, optional notes, an avatar and the
 * model's checked flag. getView reuses a recycled row when it is given one and rebinds it, so each
 * field is reset on every bind.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;

public class GroupSelectorListItemView extends FrameLayout {
	protected ImageView photoView;
	protected TextView nameView;
	protected TextView memoView;
	public CheckedTextView checkedView;
	protected DGroupModel model;
	
	public GroupSelectorListItemView(Context context) {
		super(context);
		initialize();
	}
	
	public GroupSelectorListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	protected void initialize() {
		LayoutInflater.from(getContext()).inflate(R.layout.contact_group_selector_list_item, this);
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		memoView = (TextView) findViewById(R.id.memo_view);
		checkedView = (CheckedTextView) findViewById(R.id.checked_view);
	}
	
	/**
	 * Null or whitespace notes hide the memo line.
	 */
	public void setModel(DGroupModel model) {
		this.model = model;
		nameView.setText(model.getName());
		if (StringUtil.isNullOrWhiteSpace(model.getNotes())) {
			memoView.setVisibility(View.GONE);
		} else {
			memoView.setText(model.getNotes());
			memoView.setVisibility(View.VISIBLE);
		}
		// The avatar comes from the contact module, keyed by the group id, with the group name and
		// type 2.
		ModuleApiManager.getContactApi().setAvatar(photoView,2, model.getGroupId(), model.getName());
		// The check mark mirrors model.isChecked(). checkedView is public so a list can toggle it
		// directly.
		checkedView.setChecked(model.isChecked());
	}
	public DGroupModel getModel() {
		return this.model;
	}
	/**
	 * convertView must be null or a GroupSelectorListItemView, otherwise the cast fails.
	 */
	public static View getView(Activity activity, View convertView, DGroupModel model) {
		if (convertView == null) {
			convertView = new GroupSelectorListItemView(activity);
		}
		GroupSelectorListItemView itemView = (GroupSelectorListItemView) convertView;
		itemView.setModel(model);
		return convertView;
	}
}
