/*
 * Lists an organization's bulletins, taking the id from the "orgId" extra. initData stores that id
 * and loads the local organization record, and the admin check for the send view then reads it.
 * The list view receives the same id. Sending opens the organization send screen, and no watermark
 * is shown.
 */
package com.quaviro.sled.bulletin.organization;

import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.bulletin.BulletinListFragmentAbstract;
import com.quaviro.sled.bulletin.BulletinListViewAbstract;
import com.quaviro.sled.model.DOrganizationModel;

public class OrgBulletinListFragment extends BulletinListFragmentAbstract {
	protected String orgId;
	protected DOrganizationModel orgModel;
	
	@Override
	protected void initData() {
		orgId = getIntent().getStringExtra("orgId");
		orgModel = DOrganizationModel.getById(orgId);
	}
	
	@Override
    protected boolean isShowSendView() {
	    return orgModel.isAdmin();
    }
	
	@Override
	protected BulletinListViewAbstract createBulletinListView() {
		OrgBulletinListView refreshListView = new OrgBulletinListView(getActivity());
		refreshListView.setOrgId(orgId);
		return refreshListView;
	}

	@Override
	protected void onSendClick() {
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), OrgBulletinSendFragment.class);
		intent.putExtra("orgId", orgId);
		startActivity(intent);
	}
	
	@Override
	protected boolean isShowWatermark() {
		return false;
	}
}
