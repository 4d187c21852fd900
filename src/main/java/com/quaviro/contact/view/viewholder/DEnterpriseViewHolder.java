/*
 * Binds an enterprise model to a row showing its short name and logo. initialize looks up the
 * views, hides the divider, then calls the setView hook, which subclasses override to adjust the
 * layout. The hook runs inside the constructor, before any subclass field initializers. setModel
 * resets the image to the default company icon and loads a remote logo only when one is set.
 */
package com.quaviro.contact.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DEnterpriseModel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DEnterpriseViewHolder extends RecyclerView.ViewHolder {
	protected Context context;
	protected ImageView photoView;
	protected TextView nameView;
	protected View mSplitView;
	
	protected DEnterpriseModel model;
	
	public DEnterpriseViewHolder(Context context) {
		this(LayoutInflater.from(context).inflate(R.layout.contact_enterprise_list_item, null));
	}
	
	public DEnterpriseViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
		initialize();
	}
	
	protected void initialize(){
		if(itemView.getLayoutParams() == null){
			// Uses AbsListView params, unlike the other holders, and only when the view has none.
			itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		photoView = (ImageView)itemView.findViewById(R.id.photo_view);
		nameView = (TextView)itemView.findViewById(R.id.name_view);
		mSplitView = itemView.findViewById(R.id.SplitView);
		mSplitView.setVisibility(View.GONE);

		setView();
	}

	/**
	 * Empty here; it is called once per holder, during construction.
	 */
	protected void setView(){}

	public void setModel(DEnterpriseModel model){
		this.model = model;
		nameView.setText(model.getShortName());
		
		// Cancels any load still running for this view from an earlier binding, whose image could
		// otherwise land on the new row. The icon is then reset, so a model without a logo does
		// not show the old picture.
		ImageLoader.getInstance().cancelDisplayTask(photoView);
		photoView.setImageResource(R.drawable.contact_company_icon_bitmap);
		// A null or empty logo keeps the default company icon.
		if(!TextUtils.isEmpty(model.getLogo())){
			ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(model.getLogo()), photoView,
					CommonStatic.genDisplayImageOptions(CommonStatic.ROUND_SIZE));
		}
	}
	
	public DEnterpriseModel getModel(){
		return model;
	}

}
