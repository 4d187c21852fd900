/*
 * Lists bulletins for the group whose id arrives in the "groupId" intent extra. initData must run
 * first: it stores the id and looks up the local group model, and both the send-button check and
 * the list view use them. Only owners and admins see the send view, and sending opens the group
 * send screen with the same id.
 */
package com.quaviro.sled.bulletin.group;

import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.bulletin.BulletinListFragmentAbstract;
import com.quaviro.sled.bulletin.BulletinListViewAbstract;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.SystemConfigModel;

public class GroupBulletinListFragment extends BulletinListFragmentAbstract {
	protected String groupId;
	protected DGroupModel groupModel;

	@Override
	protected void initData() {
		groupId = getIntent().getStringExtra("groupId");
		groupModel = DGroupModel.getById(groupId);
	}
	
	@Override
    protected boolean isShowSendView() {
	    return ContactBusiness.isGroupOwner(groupModel) || ContactBusiness.isGroupAdmin(groupModel);
    }
	
	@Override
	protected BulletinListViewAbstract createBulletinListView() {
		GroupBulletinListView refreshListView = new GroupBulletinListView(getActivity());
		refreshListView.setGroupId(groupId);
		return refreshListView;
	}
	
	@Override
	protected void onSendClick() {
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), GroupBulletinSendFragment.class);
		intent.putExtra("groupId", groupId);
		startActivity(intent);
	}
	
	@Override
	protected boolean isShowWatermark() {
		return SystemConfigModel.isShowGroupBulletinWatermark();
	}
}
