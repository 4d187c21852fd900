/*
 * Shows a single organization bulletin on the shared detail screen, using the UAM contact API for
 * loading, deleting and the importance toggle. The organization id is read from the bulletin's
 * group-id field, both for resend and for the options check. The watermark is never shown, and the
 * options view depends on the current user being an admin of that organization.
 */
package com.quaviro.sled.bulletin.organization;

import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.bulletin.BulletinDetailFragmentAbstract;
import com.quaviro.sled.http.ContactServiceUamApi;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DOrganizationModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import rx.extension.RxHelper;

public class OrgBulletinDetailFragment extends BulletinDetailFragmentAbstract {

	@Override
	protected boolean isShowWatermark() {
		return false;
	}

	@Override
	protected void onResendClick() {
		Intent intent = NormalFragmentActivity.makeIntent(getActivity(), OrgBulletinSendFragment.class);
		// This is the same field the org send screen fills with setGroupId. The activity is
		// finished so the new send screen replaces this detail.
		intent.putExtra("orgId", model.getGroupId());
		intent.putExtra("model", model);
		startActivity(intent);
		getActivity().finish();
	}
	
	@Override
	protected Observable<Map> changeImportantRemote(String id, boolean important) {
		Observable<DataResult2<String>> observaRemote;
		if(important) {
			observaRemote = ContactServiceUamApi.Instance.setOrgBulletinImportant(id);
		} else {
			observaRemote = ContactServiceUamApi.Instance.setOrgBulletinUnImportant(id);
		}
		return observaRemote.flatMap(new Function<DataResult2<String>, ObservableSource<Map>>() {
			@Override
			public ObservableSource<Map> apply(DataResult2<String> dataResult2) throws Exception {
				Map map = new HashMap();
				map.put("msg", dataResult2.getMessage());
				return Observable.just(map);
			}
		});
	}
	
	@Override
	protected BulletinModel loadDetailRemote(String bulletinId) throws Exception {
		return ContactServiceUamApi.getOrgBulletin(bulletinId);
	}

	@Override
	protected boolean isShowOptionView() {
		DOrganizationModel orgModel = DOrganizationModel.getById(model.getGroupId());
		return orgModel.isAdmin();
	}

	@Override
	protected void submitDeleteBulletin(String bulletinId) throws Exception {
		RxHelper.getNextFirstResult(ContactServiceUamApi.Instance.deleteOrgBulletin(bulletinId));
	}
}
