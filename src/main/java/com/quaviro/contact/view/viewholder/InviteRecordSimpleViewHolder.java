/*
 * Shows one invite record as a company row with a name and an avatar. A single listener serves
 * both the row and its join button. The join button hands the record to
 * InviteRecordViewHolder.join, and any other tap opens the enterprise card with the record as the
 * intent_invite_record_model extra. Both paths read the bound model, so setModel must run before a
 * tap.
 */
package com.quaviro.contact.view.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactEnterpriseCardFragment;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.InviteRecordModel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InviteRecordSimpleViewHolder extends RecyclerView.ViewHolder {

	protected TextView textView;
	protected ImageView avatarImg;
	public View joinView;

	protected InviteRecordModel model;
	
	protected Context context;
	
	public InviteRecordSimpleViewHolder(Context context) {
		this(LayoutInflater.from(context).inflate(R.layout.invite_record_simple_view_holder, null));
	}
	
	public InviteRecordSimpleViewHolder(View itemView) {
		super(itemView);
		this.context = itemView.getContext();
		initialize();
	}
	
	protected void initialize() {
		
		textView = (TextView) itemView.findViewById(R.id.text_view);
		joinView = itemView.findViewById(R.id.join_view);
		avatarImg = itemView.findViewById(R.id.avatar_img);
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if (viewId == R.id.join_view) {
					// The context is cast to Activity here, so this path needs the row to be
					// inflated from an activity.
					InviteRecordViewHolder.join((Activity) context, model);
				} else {
					Intent intent = NormalFragmentActivity.makeIntent(context, ContactEnterpriseCardFragment.class);
					intent.putExtra("intent_invite_record_model", model);
					context.startActivity(intent);
				}
			}
		};
		
		joinView.setOnClickListener(clickListener);
		itemView.setOnClickListener(clickListener);
	}
	
	public void setModel(InviteRecordModel model) {
		this.model = model;
		textView.setText(model.geteName());
		// The default company icon is set first, so a recycled row never shows an earlier avatar
		// while loading or when the record has none.
		avatarImg.setImageResource(R.drawable.contact_company_icon_bitmap);
		if(model.getAvatar() != null)
			ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(model.getAvatar()),
					avatarImg, CommonStatic
							.genDisplayImageOptions(CommonStatic.ROUND_SIZE));
	}

	public InviteRecordModel getModel(){
		return model;
	}
}
