/*
 * Renders one organization bulletin row and, when tapped, opens the organization detail screen
 * with the row's model.
 */
package com.quaviro.sled.bulletin.organization;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.bulletin.BulletinListItemViewAbstract;
import com.quaviro.sled.model.BulletinModel;

public class OrgBulletinListItemView extends BulletinListItemViewAbstract {

	public OrgBulletinListItemView(Context context) {
		super(context);
	}
	
	public OrgBulletinListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onItemClick() {
		Intent intent = NormalFragmentActivity.makeIntent(getContext(), OrgBulletinDetailFragment.class);
		intent.putExtra("model", model);
		getContext().startActivity(intent);
	}

	/**
	 * Recycles convertView when one is given and otherwise builds a new row. In both cases the
	 * model is set again, so a reused row shows the current bulletin.
	 */
	public static BulletinListItemViewAbstract getView(Context context, View convertView, BulletinModel model) {
		BulletinListItemViewAbstract itemView = (BulletinListItemViewAbstract)
				(convertView == null ? new OrgBulletinListItemView(context) : convertView);
		itemView.setModel(model);
		return itemView;
	}

}
