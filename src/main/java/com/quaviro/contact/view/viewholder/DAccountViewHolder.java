/*
 * Shows an account row with avatar, name and description, and opens the account card when the row
 * or avatar is tapped. On a tap, the model is saved when no stored account has its id. The
 * fragment host activity then starts with that id. initialize finds the check-mark view but hides
 * it.
 */
package com.quaviro.contact.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactAccountCardFragment;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;

public class DAccountViewHolder extends RecyclerView.ViewHolder {
	protected Context context;
	public ImageView photoView;
	public TextView nameView;
	public TextView descriptionView;
	/**
	 * Hidden in initialize; callers that need it must make it visible.
	 */
	public CheckedTextView attentView;
	
	protected DAccountModel model;
	
	public DAccountViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
		initialize();
	}
	
	public DAccountViewHolder(Context context) {
		this(LayoutInflater.from(context).inflate(R.layout.contact_account_list_item, null));
		// This constructor always sets RecyclerView layout params after inflating with a null
		// root, while the View constructor leaves the view's params as they are.
		itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	protected void initialize(){
		itemView.setBackgroundResource(R.drawable.list_item_bg_selector);
		photoView = (ImageView)itemView.findViewById(R.id.photo_view);
		nameView = (TextView)itemView.findViewById(R.id.name_view);
		descriptionView = (TextView)itemView.findViewById(R.id.description_view);
		attentView = (CheckedTextView)itemView.findViewById(R.id.attent_view);
		attentView.setVisibility(View.GONE);
		// Routed through the public setter, so callers can replace the card-opening behaviour on
		// both targets in one call.
		setOnClickListener(gotoCardClickListener);
	}
	
	public void setModel(DAccountModel model){
		this.model = model;
		nameView.setText(model.getName());
		descriptionView.setText(model.getDescription());
		ModuleApiManager.getContactApi().setAvatar(photoView, IContactApi.TYPE_ACCOUNT, model.getAccountId(), model.getName());
	}
	
	public DAccountModel getModel(){
		return model;
	}
	
	/**
	 * The avatar and the row share one listener, and passing null clears both.
	 */
	public void setOnClickListener(View.OnClickListener l){
		photoView.setOnClickListener(l);
		itemView.setOnClickListener(l);
	}
	
	View.OnClickListener gotoCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The card receives only the id, not the model, so the record is stored first when it
			// is not already present.
			if(!DAccountModel.isExists(model.getAccountId()))
				model.save();
			Intent intent = NormalFragmentActivity.makeIntent(context, ContactAccountCardFragment.class);
			intent.putExtra("accountId", model.getAccountId());
			context.startActivity(intent);
		}
	};
}
