/*
 * Shows one group invitation row and lets the user accept it. setModel fills in the name, the
 * message and the avatar, then sets the status button from the invite status and from whether the
 * logged-in user is already in the stored group. Only the open, not-yet-joined case enables
 * onStatusViewClickListener. That listener posts the approval on an IO thread, saves the returned
 * status and syncs the group, then opens the group chat on success. After success and after
 * failure alike it calls setModel again, so the button shows the saved status.
 */
package com.quaviro.contact.view.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class GroupInviteViewHolder extends RecyclerView.ViewHolder {

	protected ImageView photoView;
	protected TextView nameView;
	protected TextView contentView;
	protected TextView statusView;

	protected GroupInviteModel model;
	
	protected Context context;
	
	public GroupInviteViewHolder(View itemView) {
		super(itemView);
		this.context = itemView.getContext();
		initialize();
	}
	
	public GroupInviteViewHolder(Context context) {
		// Inflated without a parent; initialize supplies default layout params for that case.
		this(LayoutInflater.from(context).inflate(R.layout.group_invite_view_holder, null));
	}
	
	protected void initialize() {
		if (itemView.getLayoutParams() == null) {
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		photoView = (ImageView) itemView.findViewById(R.id.photo_view);
		nameView = (TextView) itemView.findViewById(R.id.name_view);
		contentView = (TextView) itemView.findViewById(R.id.content_view);
		statusView = (TextView) itemView.findViewById(R.id.status_view);
	}
	
	public void setModel(GroupInviteModel model) {
		this.model = model;
		nameView.setText(model.getGroupName());
		contentView.setText(model.getContent());
		ModuleApiManager.getContactApi().setAvatar(photoView, IContactApi.TYPE_GROUP, model.getGroupId(), model.getGroupName());
		// Status 2 shows the expired text and 3 the rescinded text. Both disable the button and
		// clear its listener, so a recycled row keeps no accept handler.
		if(model.getStatus() == 2) {
			statusView.setText(UITools.getLocaleTextResource(R.string.expired));
			statusView.setEnabled(false);
			statusView.setOnClickListener(null);
		}
		else if(model.getStatus() == 3) {
			statusView.setText(UITools.getLocaleTextResource(R.string.rescinded));
			statusView.setEnabled(false);
			statusView.setOnClickListener(null);
		}
		else {
			// Any other status shows as accepted only when the group exists locally and lists the
			// logged-in user id; otherwise the accept button is live.
			DGroupModel dGroupModel = DGroupModel.getById(model.getGroupId());
			if(DGroupModel.isExists(model.getGroupId()) && dGroupModel != null && dGroupModel.hasUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
				statusView.setText(UITools.getLocaleTextResource(R.string.accepted));
				statusView.setEnabled(false);
				statusView.setOnClickListener(null);
			}
			else {
				statusView.setText(UITools.getLocaleTextResource(R.string.accept));
				statusView.setEnabled(true);
				statusView.setOnClickListener(onStatusViewClickListener);
			}
		}
	}

	public GroupInviteModel getModel(){
		return model;
	}

	protected View.OnClickListener onStatusViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
			// The dialog cannot be cancelled, which blocks further taps while the request runs.
			// The outcome is reported through its success or error calls.
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Captures the invite bound at tap time, so rebinding this holder meanwhile does not
			// change which invite is approved and saved.
			final GroupInviteModel model = GroupInviteViewHolder.this.model;
			ContactService.Instance.approveGroup(model.getGroupId(), true)
					.map(new Function<DataResult<JsonObject>, DGroupModel>() {
						@Override
						public DGroupModel apply(DataResult<JsonObject> dataResult) throws Exception {
							JsonObject r = dataResult.getR();
							// The server status is saved before it is checked, so a status of 2 or
							// 3 still updates the stored invite. The thrown exception carries the
							// server message to onError.
							int status = r.get("status").getAsInt();
							model.setStatus(status);
							model.save();
							if(status == 2 || status == 3) {
								throw new CustomException(r.get("message").getAsString());
							}
							// Sync failures are printed and swallowed. The outcome then depends on
							// whether the group is already stored locally.
							try {
								ModuleApiManager.getContactApi().syncGroupData(model.getGroupId());
							}catch (Throwable e){
								e.printStackTrace();
							}
							DGroupModel groupModel = DGroupModel.getById(model.getGroupId());
							if (groupModel == null) {
								throw new CustomException("group is not exists!");
							}
							return groupModel;
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<DGroupModel>() {

						@Override
						public void onSubscribe(Disposable d) {
						}

						@Override
						public void onNext(final DGroupModel groupModel) {
							// Opening the chat waits for the dialog's success callback. setModel
							// then redraws the row from the updated status.
							progressDialog.success(UITools.getLocaleTextResource(R.string.submit_success), new Method.Action() {
								@Override
								public void invoke() {
									ModuleApiManager.getMsgCenterApi().goToActivityChat((Activity) context, null, groupModel.getGroupId(), groupModel.getName(), 2);
								}
							});
							setModel(model);
						}

						@Override
						public void onError(Throwable e) {
							progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.submit_fail)), null);
							setModel(model);
						}

						@Override
						public void onComplete() {

						}
					});
		}
	};
}
