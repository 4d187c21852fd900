/*
 * Header of a teamwork process detail screen. It inflates tw_detail_head and fills the title,
 * starter, start time and status from a LastApproveModel, then starts loading a remote form for
 * the process. setModel stores the model before calling load. The form's onLoaded callback reads
 * the form data from that stored model and switches the form to read-only.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.link.model.LastApproveModel;
import com.quaviro.link.model.TWProcInstModel;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.util.UITools;

public class TWDetailHeadView extends FrameLayout{
	protected TextView titleView;
	protected TextView starterNameView;
	protected TextView startTimeView;
	protected TextView statusView;
	protected TWRemoteFormView remoteFormView;
	
	protected LayoutInflater layoutInflater;
	protected LastApproveModel model;
	
	public TWDetailHeadView(Context context){
		super(context);
		initialize();
	}

	public TWDetailHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public TWDetailHeadView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initialize();
	}
	
	protected void initialize(){
		// Casts the context to Activity, so this view can only be created with an Activity
		// context.
		layoutInflater = ((Activity)getContext()).getLayoutInflater();
		layoutInflater.inflate(R.layout.tw_detail_head, this);
		titleView = (TextView) findViewById(R.id.title_view);
		starterNameView = (TextView) findViewById(R.id.starter_name_view);
		startTimeView = (TextView) findViewById(R.id.start_time_view);
		statusView = (TextView) findViewById(R.id.status_view);
		remoteFormView = (TWRemoteFormView) findViewById(R.id.remote_form_view);
		
		remoteFormView.setListener(new TWFormView.TWFormViewListener(){
			@Override
			public void onLoadError(){}
			
			@Override
			public void onLoaded(){
				remoteFormView.setValues(model.getFormData(), model.getFormRefData());
				remoteFormView.readOnly();
			}
		});
	}
	
	public void setModel(LastApproveModel model){
		this.model = model;
		
		// Any exception from the model, the date formatting or the form load is printed and
		// swallowed. Fields set before the failure keep their new text, and later fields keep
		// their old values.
		try {
			TWProcInstModel procInstModel = model.getProcInstModel();
			
			titleView.setText(makeTitleString());
			starterNameView.setText(procInstModel.getStarterName());
			startTimeView.setText(AppGlobal.sdf1.format(procInstModel.getStartTime()));
			TeamWorkUtil.setApproveStatusView(statusView, procInstModel.getStatus());
			remoteFormView.load(procInstModel.getBusinessType(), procInstModel.getRevision());
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Uses the process-over text when the status equals STATUS_FINISH. Otherwise it picks the
	 * wait_signin or wait_handle template, depending on isCountersign, and fills it with
	 * getLastCandidates.
	 */
	protected String makeTitleString() throws Exception{
		String text = "";
		
		// 状态10表示流程已结束
		if(model.getProcInstModel().getStatus() == TeamWorkUtil.STATUS_FINISH){
			text = UITools.getLocaleTextResource(R.string.process_is_over);
		}else{
			String msgSignin = UITools.getLocaleTextResource(R.string.wait_signin);
			String msgHandle = UITools.getLocaleTextResource(R.string.wait_handle);

			if(model.isCountersign())
				text = StringUtil.format(msgSignin, model.getLastCandidates());
			else
				text = StringUtil.format(msgHandle, model.getLastCandidates());
		}
		
		return text;
	}
}
