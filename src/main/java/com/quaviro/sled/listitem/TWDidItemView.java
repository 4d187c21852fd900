package com.quaviro.sled.listitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.link.model.TWShortProcInstModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.TWProcInstDetailFragment;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.view.UsersPhotoView;

public class TWDidItemView extends FrameLayout {

	protected View itemView;
	protected TWShortProcInstModel model;
	
	protected UsersPhotoView usersPhotoView;
	protected TextView nameView;
	protected View descriptionView;
	protected TextView nextNamesView;
	protected TextView startTimeView;
	protected TextView todoTypeView;
	
	public TWDidItemView(Context context) {
		super(context);
		
		itemView = LayoutInflater.from(context).inflate(R.layout.tw_did_list_item_view, null);
		addView(itemView);
		usersPhotoView = (UsersPhotoView)findViewById(R.id.users_photo_view);
		nameView = (TextView)findViewById(R.id.name_view);
		descriptionView = (View)findViewById(R.id.description_view);
		nextNamesView = (TextView)findViewById(R.id.next_names_view);
		startTimeView = (TextView)findViewById(R.id.start_time_view);
		todoTypeView = (TextView)findViewById(R.id.todo_type_view);
		
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = NormalFragmentActivity.makeIntent(getContext(), TWProcInstDetailFragment.class);
				intent.putExtra("title", model.getTitle());
				intent.putExtra("procInstId", model.getId());
				intent.putExtra("actName", model.getActName());
				getContext().startActivity(intent);
			}
		});
	}
	
	public void setModel(TWShortProcInstModel model) {
		this.model = model;
		try
		{
			String[] ids;
			String names;
			// Status 10 uses the single end user. Any other status takes the next candidates from
			// the business data, splitting ids on an ASCII or full-width comma, so "a,b，c" gives
			// three ids.
			if(model.getStatus() == 10)
			{
				ids = new String[] { model.getEndUserId() };
				names = model.getEndUserName();
			} 
			else
			{
				ids = model.getBusinessDataModel().getNextCanditatesIds().split(",|，");
				names = model.getBusinessDataModel().getNextCanditatesNames();
			}
			usersPhotoView.setUserIds(ids);
			nextNamesView.setText(names);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		nameView.setText(model.getTitle());
		startTimeView.setText(DateUtil.displayTimeNew(model.getProcessTime()));
		usersPhotoView.setUserIds(model.getStarterId());
		nextNamesView.setText(model.getStarterName());
		TeamWorkUtil.setTodoTypeView(todoTypeView, model.getTodoType());
	}
	
	public static View getView(Context context, View convertView, TWShortProcInstModel model)
	{
		if(convertView == null)
			convertView = new TWDidItemView(context);
		TWDidItemView itemView = (TWDidItemView)convertView;
		itemView.setModel(model);
		return convertView;
	}
}
