/*
 * Base for rows in a process's flow history. It stores the process instance and one history entry,
 * then calls initialize from the constructor to get the Activity's LayoutInflater, so the context
 * passed in must be an Activity.
 */
package com.quaviro.sled.listitem;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quaviro.link.model.TWFlowHistoryModel;
import com.quaviro.link.model.TWProcInstModel;

public class TWBaseHistoryItemView extends FrameLayout {

	protected TWProcInstModel procInstModel;
	protected TWFlowHistoryModel historyModel;
	protected LayoutInflater inflater;
	
	public TWBaseHistoryItemView(Context context, 
			TWProcInstModel procInstModel, TWFlowHistoryModel historyModel) {
		super(context);
		
		// Fields are assigned before initialize, so an overriding initialize can already read
		// them.
		this.procInstModel = procInstModel;
		this.historyModel = historyModel;
		initialize();
	}
	
	protected void initialize() {
		inflater = ((Activity) getContext()).getLayoutInflater();
	}
}
