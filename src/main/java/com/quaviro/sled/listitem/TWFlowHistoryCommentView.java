/*
 * Shows one entry of a process's flow history as a comment: who handled it, when it ended and what
 * they wrote. The constructor runs the base setup, inflates the layout into this view, hides the
 * title, makes the avatar open the user's contact card, and fills the fields through initViews.
 * getUserId and getUserName choose between the process's end user and the entry's assignee by the
 * entry's end reason. This keeps the photo, the name and the opened card on the same person.
 */
package com.quaviro.sled.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.link.model.TWFlowHistoryModel;
import com.quaviro.link.model.TWProcInstModel;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.UITools;

public class TWFlowHistoryCommentView extends TWBaseHistoryItemView {
	protected TextView titleView;
	protected ImageView photoView;
	protected TextView nameView;
	protected TextView endTimeView;
	protected TextView userCommentView;
	
	public TWFlowHistoryCommentView(Context context, 
			TWProcInstModel procInstModel, TWFlowHistoryModel historyModel) {
		super(context, procInstModel, historyModel);
		
		LayoutInflater.from(context)
		.inflate(R.layout.tw_flow_history_comment_view, this);
		
		titleView = (TextView)findViewById(R.id.title_view);
		photoView = (ImageView)findViewById(R.id.photo_view);
		nameView = (TextView)findViewById(R.id.name_view);
		endTimeView = (TextView)findViewById(R.id.end_time_view);
		userCommentView = (TextView)findViewById(R.id.user_comment_view);
		
		// An empty title hides the title view until setTitle is called with text.
		setTitle("");
		
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModuleApiManager.getContactApi()
				.startContactUserCardActivity(getContext(), getUserId());
			}
		});
		
		initViews();
	}
	
	public void initViews() {
		ModuleApiManager.getContactApi().setUserPhoto(photoView, getUserId());
		nameView.setText(getUserName());
		endTimeView.setText(AppGlobal.sdf1.format(historyModel.getEndTime()));
		// A blank or null user comment shows the localized have_handle text instead of an empty
		// line.
		if(TextUtils.isEmpty(historyModel.getUserComment()))
			userCommentView.setText(UITools.getLocaleTextResource(R.string.have_handle));
		else
			userCommentView.setText(historyModel.getUserComment());
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
	}
	
	protected String getUserId() {
		// End reason 8 takes the process's end user; every other reason takes the entry's
		// assignee.
		return historyModel.getEndReason() == 8 ? 
					procInstModel.getEndUserId() : historyModel.getAssigneeId();
	}
	
	protected String getUserName() {
		return historyModel.getEndReason() == 8 ? 
				procInstModel.getEndUserName() : historyModel.getAssigneeName();
	}
}
