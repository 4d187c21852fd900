/*
 * Binds an organisation model to a row with an avatar and a name. Tapping the row or the avatar
 * opens the organisation card, with the id in the "orgId" extra. arrowView is public and is only
 * looked up here, so callers decide whether it shows.
 */
package com.quaviro.contact.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactOrganizationCardFragment;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;

public class DOrganViewHolder extends RecyclerView.ViewHolder {
	protected Context context;
	protected ImageView photoView;
	protected TextView nameView;
	/**
	 * Public and left in its layout state, so list code can show or hide it per row.
	 */
	public View arrowView;
	
	protected DOrganizationModel model;
	
	public DOrganViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
		initialize();
	}
	
	public DOrganViewHolder(Context context) {
		this(LayoutInflater.from(context).inflate(R.layout.contact_organization_list_item, null));
	}
	
	protected void initialize(){
		if(itemView.getLayoutParams() == null){
			// Set only when missing, so params from an inflating parent are kept.
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		photoView = (ImageView)itemView.findViewById(R.id.photo_view);
		nameView = (TextView)itemView.findViewById(R.id.name_view);
		arrowView = itemView.findViewById(R.id.arrow_view);
		// The avatar gets the same listener as the row, so tapping the picture also opens the
		// card.
		photoView.setOnClickListener(gotoCardClickListener);
		itemView.setOnClickListener(gotoCardClickListener);
	}
	
	public void setModel(DOrganizationModel model){
		this.model = model;
		nameView.setText(model.getName());
		// The id and name passed here are also the ones the click listener uses, so the avatar and
		// the opened card refer to the same organisation.
		ModuleApiManager.getContactApi().setAvatar(photoView, IContactApi.TYPE_ORGANIZATION, model.getOrgId(), model.getName());
	}
	
	public DOrganizationModel getModel(){
		return model;
	}
	
	View.OnClickListener gotoCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the model at click time, so the id belongs to the current binding.
			Intent intent = NormalFragmentActivity.makeIntent(context, ContactOrganizationCardFragment.class);
			intent.putExtra("orgId", model.getOrgId());
			context.startActivity(intent);
		}
	};
}
