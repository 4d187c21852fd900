/*
 * Collects the title, content, importance switch and attached images from the shared send form and
 * creates a bulletin in the group named by the "groupId" extra. The image upload data is passed
 * unchanged to ContactBusiness.createGroupBulletin.
 */
package com.quaviro.sled.bulletin.group;

import com.quaviro.sled.bulletin.BulletinSendFragmentAbstract;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.model.BulletinModel;

public class GroupBulletinSendFragment extends BulletinSendFragmentAbstract {

	protected String groupId;
	
	@Override
	protected void initData() {
		groupId = getIntent().getStringExtra("groupId");
	}
	
	@Override
	protected boolean isShowImportantView() {
		return true;
	}
	
	@Override
	protected void onBulletinSubmit() throws Exception {
		BulletinModel model = new BulletinModel();
		model.setGroupId(groupId);
		model.setTitle(titleView.getText().toString());
		model.setContent(contentView.getText().toString());
		model.setImportance(mSwitchButton1.isToggleOn());
		ContactBusiness.createGroupBulletin(groupId, model, imagesFieldView.getUploadData());
	}
}
