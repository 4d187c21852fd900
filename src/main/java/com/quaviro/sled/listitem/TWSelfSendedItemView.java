/*
 * Shows one process instance the user started as a list row, with its title, start time, approval
 * status and the people it waits on or ended with. setModel binds the data, and a tap opens
 * TWProcInstDetailFragment with the instance id. getView rebinds a recycled row when one is given.
 */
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

public class TWSelfSendedItemView extends FrameLayout{
	
	/**
	 * Set by setModel and read by the click handler, so the row must be bound before a tap.
	 */
	protected TWShortProcInstModel model;
	
	protected View itemView;
	protected UsersPhotoView usersPhotoView;
	protected TextView nameView, nextNamesView, startTimeView, statusView;

	public TWSelfSendedItemView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		itemView = inflater.inflate(R.layout.tw_self_sended_list_item_view, null);
		addView(itemView);
		usersPhotoView = (UsersPhotoView) findViewById(R.id.users_photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		nextNamesView = (TextView) findViewById(R.id.next_names_view);
		startTimeView = (TextView) findViewById(R.id.start_time_view);
		statusView = (TextView) findViewById(R.id.status_view);
		
		itemView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = NormalFragmentActivity.makeIntent(getContext(), TWProcInstDetailFragment.class);
				intent.putExtra("title", model.getTitle());
				intent.putExtra("procInstId", model.getId());
				getContext().startActivity(intent);
			}
		});
	}
	
	public void setModel(TWShortProcInstModel model)
	{
		this.model = model;
		try {
			nameView.setText(model.getTitle());
			startTimeView.setText(DateUtil.displayTimeNew(model.getStartTime()));
			TeamWorkUtil.setApproveStatusView(statusView, model.getStatus());
			String userIds[] = null;
			String userNames = null;
			// Status 10 shows the single end user; any other status shows the next candidates from
			// the business data.
			if(model.getStatus() == 10) {
				userIds = new String[]{ model.getEndUserId() };
				userNames = model.getEndUserName();
			}
			else {
				// Ids are split on an ASCII or a full-width comma, so "a,b，c" gives three ids.
				userIds = model.getBusinessDataModel().getNextCanditatesIds().split(",|，");
				userNames = model.getBusinessDataModel().getNextCanditatesNames();
			}
			usersPhotoView.setUserIds(userIds);
			nextNamesView.setText(userNames);
		} catch (Exception e) {
			nextNamesView.setText("");
			e.printStackTrace();
		}
	}

	public static View getView(Context context, View convertView, TWShortProcInstModel model)
	{
		// A non-null convertView must be a TWSelfSendedItemView; it is rebound instead of rebuilt.
		if(convertView == null)
			convertView = new TWSelfSendedItemView(context);
		TWSelfSendedItemView returnView = (TWSelfSendedItemView) convertView;
		returnView.setModel(model);
		return convertView;
	}
}
