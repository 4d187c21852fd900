/*
 * Renders one group bulletin row in the list and, when tapped, opens the group detail screen with
 * the row's model.
 */
package com.quaviro.sled.bulletin.group;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.bulletin.BulletinListItemViewAbstract;
import com.quaviro.sled.model.BulletinModel;

public class GroupBulletinListItemView extends BulletinListItemViewAbstract {
	public GroupBulletinListItemView(Context context) {
		super(context);
	}
	public GroupBulletinListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onItemClick() {
		Intent intent = NormalFragmentActivity.makeIntent(getContext(), GroupBulletinDetailFragment.class);
		intent.putExtra("model", model);
		getContext().startActivity(intent);
	}

	/**
	 * Reuses convertView when the adapter supplies one, casting it to a bulletin item view, and
	 * otherwise creates a new row. Either way the row is rebound to the given model, so a recycled
	 * row shows the current bulletin.
	 */
	public static BulletinListItemViewAbstract getView(Context context, View convertView, BulletinModel model) {
		BulletinListItemViewAbstract itemView = (BulletinListItemViewAbstract)
				(convertView == null ? new GroupBulletinListItemView(context) : convertView);
		itemView.setModel(model);
		return itemView;
	}

}
