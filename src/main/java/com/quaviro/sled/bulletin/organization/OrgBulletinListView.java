/*
 * Loads an organization's bulletins page by page through the UAM contact API. Paging uses an
 * opaque cursor: each call passes lastCursor to the API and stores whatever cursor the API reports
 * back. loadData resets it to null.
 */
package com.quaviro.sled.bulletin.organization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaviro.sled.bulletin.BulletinListItemViewAbstract;
import com.quaviro.sled.bulletin.BulletinListViewAbstract;
import com.quaviro.sled.http.ContactServiceUamApi;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.util.OObject;

import java.util.ArrayList;
import java.util.List;

public class OrgBulletinListView extends BulletinListViewAbstract {
	protected String orgId;
	/**
	 * Held as a plain Object because only the API reads its contents. It is null after a reset.
	 */
	protected Object lastCursor;
	
	public OrgBulletinListView(Context context) {
		super(context);
	}
	
	public OrgBulletinListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OrgBulletinListView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	@Override
	public void loadData() {
		super.loadData();
	    lastCursor = null;
	}

	@Override
	protected BulletinListItemViewAbstract createBulletinItemView(View convertView, BulletinModel model) {
		return OrgBulletinListItemView.getView(getContext(), convertView, model);
	}

	@Override
	protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
		OObject<Object> pageCursorResult = new OObject<>();
		// The API reports the next cursor through the OObject out-parameter rather than through
		// the return value. The returned rows are copied into a List<Object> for the base class.
		List<Object> data = new ArrayList<Object>(ContactServiceUamApi.getOrgBulletinList(orgId, pageSize, lastCursor, pageCursorResult));
		lastCursor = pageCursorResult.get();
		return data;
	}
}
