/*
 * Shows one to-do task as a list row with the creator's photo and name, the task title, its start
 * time and its to-do type. setModel fills the views from a TWTodoTaskModel, and a tap opens
 * TWTodoDetailFragment, passing the whole model along with its title and id. getView rebinds a
 * recycled row when one is given and returns the concrete row type.
 */
package com.quaviro.sled.listitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.link.model.TWTodoTaskModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.TWTodoDetailFragment;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.TeamWorkUtil;

public class TWTodoItemView extends FrameLayout{
	
	/**
	 * Set by setModel and read by the click handler, so the row must be bound before a tap.
	 */
	protected TWTodoTaskModel model;
	
	public View itemView, unReadView;
	public ImageView iconView;
	public TextView nameView, creatorNameView, startTimeView, todoTypeView;

	public TWTodoItemView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.tw_todo_list_item_view, null);
		addView(view);
		iconView = (ImageView) findViewById(R.id.icon_view);
		unReadView = findViewById(R.id.unread_view);
		nameView = (TextView) findViewById(R.id.name_view);
		creatorNameView = (TextView) findViewById(R.id.creator_name_view);
		startTimeView = (TextView) findViewById(R.id.start_time_view);
		todoTypeView = (TextView) findViewById(R.id.todo_type_view);
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = NormalFragmentActivity.makeIntent(getContext(), TWTodoDetailFragment.class);
				intent.putExtra("title", model.getTitle());
				// The model itself is sent as an extra, so TWTodoTaskModel must be Serializable or
				// Parcelable.
				intent.putExtra("todoTaskModel", model);
				intent.putExtra("taskId", model.getId());
				getContext().startActivity(intent);
			}
		});
	}
	
	public void setModel(TWTodoTaskModel model)
	{
		this.model = model;
		// The photo is loaded by creator id through the contact module's API.
		ModuleApiManager.getContactApi().setUserPhoto(iconView, model.getCreatorId());
		nameView.setText(model.getTitle());
		creatorNameView.setText(model.getCreatorName());
		startTimeView.setText(DateUtil.displayTimeNew(model.getStartTime()));
		TeamWorkUtil.setTodoTypeView(todoTypeView, model.getTodoType());
	}

	public TWTodoTaskModel getModel() {
		return model;
	}

	public static TWTodoItemView getView(Context context, View convertView, TWTodoTaskModel model)
	{
		// A non-null convertView must be a TWTodoItemView; it is rebound instead of rebuilt.
		if(convertView == null)
			convertView = new TWTodoItemView(context);
		TWTodoItemView returnView = (TWTodoItemView) convertView;
		returnView.setModel(model);
		return returnView;
	}
}
