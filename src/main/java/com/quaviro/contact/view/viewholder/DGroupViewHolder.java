/*
 * Binds a group model to a row with an avatar, a name and optional notes. Tapping the row or the
 * avatar opens the group card, and the whole model is passed as an intent extra. setModel hides
 * the notes line when the notes are blank.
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
import com.quaviro.sled.fragment.ContactGroupCardFragment;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;

public class DGroupViewHolder extends RecyclerView.ViewHolder {
	protected Context context;

	protected ImageView photoView;
	protected TextView nameView;
	protected TextView memoView;
	/**
	 * Looked up in initialize but not filled by setModel.
	 */
	protected TextView sCodeView;
	protected DGroupModel model;
	
	public DGroupViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
		initialize();
	}
	
	public DGroupViewHolder(Context context) {
		this(LayoutInflater.from(context).inflate(R.layout.contact_group_list_item, null));
	}
	
	protected void initialize(){
		if(itemView.getLayoutParams() == null){
			// Set only when missing, so params from an inflating parent are kept.
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		itemView.setBackgroundResource(R.drawable.list_item_bg_selector);
		photoView = (ImageView)itemView.findViewById(R.id.photo_view);
		nameView = (TextView)itemView.findViewById(R.id.name_view);
		memoView = (TextView)itemView.findViewById(R.id.memo_view);
		sCodeView = (TextView)itemView.findViewById(R.id.scode_view);
		photoView.setOnClickListener(gotoCardClickListener);
		itemView.setOnClickListener(gotoCardClickListener);
	}
	
	public void setModel(DGroupModel model){
		this.model = model;
		nameView.setText(model.getName());

		// Both branches set visibility, because a reused row that showed notes would otherwise
		// keep them. Notes of "  " count as blank and hide the line.
		if(StringUtil.isNullOrWhiteSpace(model.getNotes()))
			memoView.setVisibility(View.GONE);
		else {
			memoView.setText(model.getNotes());
			memoView.setVisibility(View.VISIBLE);
		}
		// The avatar type is the group's; the other holders pass the user, organisation and account types.
		ModuleApiManager.getContactApi().setAvatar(photoView, IContactApi.TYPE_GROUP, model.getGroupId(), model.getName());
	}
	
	public DGroupModel getModel(){
		return model;
	}
	
	/**
	 * Shared by the avatar and the row, so either tap opens the same card.
	 */
	View.OnClickListener gotoCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = NormalFragmentActivity.makeIntent(context, ContactGroupCardFragment.class);
			// The full model goes in the "model" extra, whereas the account and organisation
			// holders pass only an id.
			intent.putExtra("model", model);
			context.startActivity(intent);
		}
	};
}
