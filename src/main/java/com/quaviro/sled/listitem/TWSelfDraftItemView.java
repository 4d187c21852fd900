/*
 * Shows one saved draft as a list row and acts on it. Tapping the row reopens the draft in
 * TWCreateFragment, passing its title, ids, form data and the recipients parsed from its business
 * JSON. A SlideView lets the row be swiped to reveal a delete button, and a long press offers the
 * same delete through a context menu. Both paths show a confirmation dialog, and sendDeleteDraft
 * then calls the server on a worker thread behind a progress dialog. getView reuses a recycled row
 * and rebinds it through setModel, which also closes any open swipe.
 */
package com.quaviro.sled.listitem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.TWSelfDraftModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.TWCreateFragment;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.TeamWorkUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SlideView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TWSelfDraftItemView extends FrameLayout{
	
	/**
	 * Set by setModel and read by the click and delete handlers, so a row must be bound before it
	 * is tapped.
	 */
	protected TWSelfDraftModel model;
	
	protected View itemView;
	protected TextView procNameView, titleName, createDateView;
	protected View delView;
	protected SlideView slideView;

	public TWSelfDraftItemView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.tw_self_draft_list_item_view, null);
		slideView = (SlideView) view.findViewById(R.id.slide_view);
		addView(view);
		itemView = view.findViewById(R.id.item_view);
		procNameView = (TextView) view.findViewById(R.id.proc_name_view);
		titleName = (TextView) view.findViewById(R.id.title_view);
		createDateView = (TextView) view.findViewById(R.id.createdate_view);
		delView = view.findViewById(R.id.del_view);

		itemView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Page 1 means the delete button is showing; a tap then only slides the row closed
				// instead of opening the draft.
				if(slideView.getCurrent() == 1)
				{
					slideView.setCurrentItem(0);
				}
				else
				{
					Intent intent = NormalFragmentActivity.makeIntent(getContext(), TWCreateFragment.class);
					intent.putExtra("title", model.getTitle());
					intent.putExtra("procId", model.getProcId());
					intent.putExtra("businessId", model.getBusinessId());
					// Each form extra is added only when JsonUtil reports a non-null value, and it
					// is sent as JSON text.
					if(!JsonUtil.isNull(model.getFormData()))
						intent.putExtra("formData", model.getFormData().toString());
					if(!JsonUtil.isNull(model.getFormRefData()))
						intent.putExtra("formRefData", model.getFormRefData().toString());
					// For example
					// {"isCounterSign":true,"candidates":[{"id":"u1","name":"A"}],"ccCandidates":[{"id":"d1","type":"dept"}]}
					// yields one send-to user u1, no cc users and cc organization d1.
					if(!TextUtils.isEmpty(model.getBusinessData())) {
						try {
							JSONObject businessData = new JSONObject(model.getBusinessData());
							boolean isCounterSign = JsonUtil.getBoolean(businessData, "isCounterSign");
							JSONArray candidates = JsonUtil.getJSONArray(businessData, "candidates");
							JSONArray ccCandidates = JsonUtil.getJSONArray(businessData, "ccCandidates");
							
							ArrayList<DUserModel> sendToUser = new ArrayList<DUserModel>();
							if(candidates != null) {
								int len = candidates.length();
								for(int i=0; i<len; i++) {
									JSONObject obj = candidates.getJSONObject(i);
									DUserModel userModel = new DUserModel();
									userModel.setName(obj.getString("name"));
									userModel.setUserId(obj.getString("id"));
									sendToUser.add(userModel);
								}
							}
							
							ArrayList<DUserModel> ccToUser = new ArrayList<DUserModel>();
							ArrayList<String> ccToOrganization = new ArrayList<String>();
							if(ccCandidates != null) {
								int len = ccCandidates.length();
								for(int i=0; i<len; i++) {
									JSONObject obj = ccCandidates.getJSONObject(i);
									String id = obj.getString("id");
									String type = obj.getString("type");
									// Only the types "user" and "dept" are kept and other types
									// are skipped; users keep id and name, departments only their
									// id.
									if(type.equals("user")) {
										DUserModel userModel = new DUserModel();
										userModel.setUserId(id);
										userModel.setName(obj.getString("name"));
										ccToUser.add(userModel);
									}
									else if(type.equals("dept")) {
										ccToOrganization.add(id);
									}
								}
							}
							// Recipient extras are added only after all of the JSON has parsed, so
							// any exception above drops all of them, while the form extras set
							// earlier still go out.
							intent.putExtra("title", model.getTitle());
							intent.putExtra("isCounterSign", isCounterSign);
							intent.putExtra("sendToUser", sendToUser);
							intent.putExtra("ccToUser", ccToUser);
							intent.putExtra("ccToOrganization", ccToOrganization);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The screen opens even when business data is empty or failed to parse.
					getContext().startActivity(intent);
				}
			}
		});
		
		delView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteDraft();
			}
		});
		
		itemView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(R.string.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						deleteDraft();
						return true;
					}
				});
			}
		});
		
		// Page 0 restores the selector background; any other page clears the background after a 10
		// ms delay.
		slideView.setListener(new SlideView.OnSlideListener(){
			@Override
			protected void onIndexChanged(int curIndex, int prevIndex) {
				super.onIndexChanged(curIndex, prevIndex);
				if(curIndex == 0)
					itemView.setBackgroundResource(R.drawable.list_item_bg_selector);
				else
					itemView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							itemView.setBackgroundDrawable(null);
						}
					}, 10);
			}
		});
	}
	
	public void setModel(TWSelfDraftModel model)
	{
		this.model = model;
		// A recycled row may have been left swiped open, so binding returns it to its closed page.
		slideView.setCurrentItem(0);
		procNameView.setText(model.getProcName());
		// An empty or null title shows the localized no-title text instead.
		if(TextUtils.isEmpty(model.getTitle()))
			titleName.setText(UITools.getLocaleTextResource(R.string.no_title));
		else
			titleName.setText(model.getTitle());
		createDateView.setText(DateUtil.displayTimeNew(model.getCreatedDate()));
	}
	
	public TWSelfDraftModel getModel() {
		return model;
	}

	/**
	 * A non-null convertView must be a TWSelfDraftItemView; it is rebound, and otherwise a new row
	 * is built.
	 */
	public static View getView(Context context, View convertView, TWSelfDraftModel model)
	{
		if(convertView == null)
			convertView = new TWSelfDraftItemView(context);
		TWSelfDraftItemView returnView = (TWSelfDraftItemView) convertView;
		returnView.setModel(model);
		return convertView;
	}
	
	protected void deleteDraft()
	{
		// Only the positive button deletes; cancel just closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(getContext())
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendDeleteDraft();
						dialog.dismiss();
					}
				})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setTitle(R.string.reminder)
		.setMessage(R.string.sure_delete_this_draft)
		.create();

		dialog.show();
	}
	
	protected void sendDeleteDraft()
	{
		// The progress dialog cannot be cancelled, so it stays up until the worker thread reports
		// success or error.
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// The id is URL-encoded with the platform default charset for the request,
					// while the broadcast below sends the raw id.
					String draftId = URLEncoder.encode(model.getDraftId());
					TeamWorkBusiness.deleteDraftById(draftId);
					// On success the progress dialog receives an action that broadcasts
					// DELETE_DRAFT_ACTION with the draft id.
					progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), new Method.Action() {
						@Override
						public void invoke() {
							TeamWorkUtil.sendDataChangedBroadcast(TeamWorkUtil.DELETE_DRAFT_ACTION, model.getDraftId());
						}
					});
				} catch (Exception e) {
					// Any exception from encoding or the request leads to the error message
					// instead of the broadcast.
					e.printStackTrace();
					progressDialog.error(UITools.getLocaleTextResource(R.string.delete_fail) + "!", null);
				}
			}
		}.start();
	}

}
