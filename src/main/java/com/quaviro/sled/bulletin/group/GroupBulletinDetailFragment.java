/*
 * Shows a single group bulletin by filling in the hooks of the shared detail screen. The watermark
 * flag comes from system config, and loading and deleting go through ContactBusiness. The
 * importance toggle goes through ContactService. The options view is offered only when the current
 * user owns or administers the bulletin's group as found in the local store, and resend hands the
 * current model to the group send screen.
 */
package com.quaviro.sled.bulletin.group;

import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.bulletin.BulletinDetailFragmentAbstract;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.SystemConfigModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

public class GroupBulletinDetailFragment extends BulletinDetailFragmentAbstract {
	@Override
	protected boolean isShowWatermark() {
		return SystemConfigModel.isShowGroupBulletinWatermark();
	}
	
	@Override
	protected void onResendClick() {
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), GroupBulletinSendFragment.class);
		intent.putExtra("groupId", model.getGroupId());
		intent.putExtra("model", model);
		startActivity(intent);
		getActivity().finish();
	}
	
	@Override
	protected Observable<Map> changeImportantRemote(String id, boolean important) {
		Observable<DataResult<Object>> observaRemote;
		if(important) {
			observaRemote = ContactService.Instance.setGroupBulletInImportant(id);
		} else {
			observaRemote = ContactService.Instance.setGroupBulletUnimportant(id);
		}
		return observaRemote.flatMap(new Function<DataResult<Object>, ObservableSource<Map> >() {
			@Override
			public ObservableSource<Map> apply(DataResult<Object> objectDataResult) throws Exception {
				Map map = new HashMap();
				map.put("msg", objectDataResult.getM());
				return Observable.just(map);
			}
		});
	}
	
	@Override
	protected BulletinModel loadDetailRemote(String bulletinId) throws Exception {
		return ContactBusiness.getBulletinById(bulletinId);
	}

	@Override
    protected boolean isShowOptionView() {
	    // Returns false when the group is not in the local store, so no options show for an
	    // unknown group.
	    DGroupModel groupModel = DGroupModel.getById(model.getGroupId());
	    if(groupModel != null) {
	        return ContactBusiness.isGroupOwner(groupModel) || ContactBusiness.isGroupAdmin(groupModel);
        }
        return false;
    }

	@Override
    protected void submitDeleteBulletin(String bulletinId) throws Exception {
        ContactBusiness.deleteGroupBulletin(bulletinId);
    }
}
