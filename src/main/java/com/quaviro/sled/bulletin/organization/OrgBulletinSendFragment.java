/*
 * Creates an organization bulletin from the shared send form, using the "orgId" extra as the
 * target and storing it in the model's group-id field. Attached images are turned into
 * ResourceModel entries before the UAM API call, and a change notification follows a successful
 * create.
 */
package com.quaviro.sled.bulletin.organization;

import com.quaviro.sled.bulletin.BulletinSendFragmentAbstract;
import com.quaviro.sled.http.ContactServiceUamApi;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.ResourceModel;
import com.quaviro.sled.view.AbstractFileFieldView;

import java.util.ArrayList;
import java.util.List;

public class OrgBulletinSendFragment extends BulletinSendFragmentAbstract {

	protected String orgId;
	
	@Override
	protected void initData() {
		orgId = getIntent().getStringExtra("orgId");
	}
	
	@Override
	protected boolean isShowImportantView() {
		return true;
	}
	
	@Override
	protected void onBulletinSubmit() throws Exception {
		BulletinModel model = new BulletinModel();
		model.setGroupId(orgId);
		model.setTitle(titleView.getText().toString());
		model.setContent(contentView.getText().toString());
		model.setImportance(mSwitchButton1.isToggleOn());
		List<Object> images = imagesFieldView.getUploadData();
		List<ResourceModel> resourceModels = new ArrayList<ResourceModel>();
		// A null upload list yields an empty resource list, and any entry that is not a disk-file
		// upload is skipped.
		if(images != null) {
			for(Object obj : images) {
				if(!(obj instanceof AbstractFileFieldView.UploadDiskFileModel))
					continue;
				AbstractFileFieldView.UploadDiskFileModel fileModel = (AbstractFileFieldView.UploadDiskFileModel)obj;
				ResourceModel resModel = new ResourceModel();
				resModel.setName(fileModel.getName());
				resModel.setType(fileModel.getType());
				// The file hash is used as both the url and the thumbnail reference.
				resModel.setUrl(fileModel.getHash());
				resModel.setThumbnail(fileModel.getHash());
				resModel.setSize(fileModel.getBytes());
				resModel.setExtension(FileUtil.getFileExtentions(fileModel.getName()));
				resourceModels.add(resModel);
			}
		}
		ContactServiceUamApi.createOrgBulletin(orgId, model, resourceModels);
		// Runs only if createOrgBulletin returned without throwing.
		BulletinModel.notifyChange();
	}
}
