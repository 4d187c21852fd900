/*
 * Binds one friend application to a list row that shows an avatar, a name, a message and a status
 * button, and opens the target user's card when the row is tapped. setModel fills the views and
 * picks the status state. Only the accept state attaches a click listener. That listener asks the
 * permission-control API to accept the friend and, on success, calls setModel again so the status
 * is picked afresh.
 */
package com.quaviro.contact.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.IContactPermissionControlApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

public class ApplyFriendUserViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Taken from the item view; both click listeners use it to start activities.
	 */
	protected Context context;
	protected ImageView photoView;
	protected TextView nameView;
	protected TextView contentView;
	protected TextView statusView;

	/**
	 * Null until setModel runs, and both listeners read it, so a holder must be bound before any
	 * tap.
	 */
	protected ApplyFriendUserModel model;

	public ApplyFriendUserViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
		initialize();
	}

	public ApplyFriendUserViewHolder(Context context) {
		// Inflating with a null root leaves the view without layout params, so initialize supplies
		// MATCH_PARENT width and WRAP_CONTENT height.
		this(LayoutInflater.from(context).inflate(R.layout.apply_friend_user_view_holder, null));
	}

	protected void initialize(){
		// Set only when missing, so a view inflated into a parent keeps the params from its XML.
		if(itemView.getLayoutParams() == null){
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		photoView = itemView.findViewById(R.id.photo_view);
		nameView = itemView.findViewById(R.id.name_view);
		contentView = itemView.findViewById(R.id.content_view);
		statusView = itemView.findViewById(R.id.status_view);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the model at click time, so a recycled holder opens the user it is bound
				// to now.
				ModuleApiManager.getContactApi().startContactUserCardActivity(context, model.getTargetUserId());
			}
		});

	}

	public void setModel(ApplyFriendUserModel model) {
		this.model = model;
		nameView.setText(model.getTargetUserName());
		contentView.setText(model.getContent());
		ModuleApiManager.getContactApi().setAvatar(photoView, IContactApi.TYPE_USER, model.getTargetUserId(), model.getTargetUserName());

		// The friend check comes first, so a friend never sees accept, even as the receiver.
		if(DUserModel.isFriend(model.getTargetUserId())){
			statusView.setText(UITools.getLocaleTextResource(R.string.already_added));
			statusView.setEnabled(false);
			// The listener is cleared as well as disabled, because a reused holder that was in the
			// accept state would otherwise keep it.
			statusView.setOnClickListener(null);
		}else if(model.isReceiver()){
			statusView.setText(UITools.getLocaleTextResource(R.string.accept));
			statusView.setEnabled(true);
			statusView.setOnClickListener(onStatusViewClickListener);
		}else{
			statusView.setText(UITools.getLocaleTextResource(R.string.pending_verification));
			statusView.setEnabled(false);
			statusView.setOnClickListener(null);
		}
	}

	public ApplyFriendUserModel getModel() {
		return model;
	}


	/**
	 * Assigned during construction, so it is ready by the time setModel attaches it.
	 */
	protected View.OnClickListener onStatusViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ModuleApiManager.getContactPermissionControlApi().accessFriend(context, model, new IContactPermissionControlApi.AccessFriendCallback(){
				@Override
				public void onSuccess() {
					// Reads the model field when the callback fires, so a holder rebound in the
					// meantime refreshes its newer model.
					setModel(model);
				}
			});
		}
	};
}
