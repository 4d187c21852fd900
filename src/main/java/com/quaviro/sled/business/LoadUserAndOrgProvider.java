/*
 * Merges a user loader and a child-organization loader for one organization into one paged source.
 * init chooses the user loader by sync mode: the local database pager in full-sync mode, the
 * remote paged service in as-needed mode. Subclasses can replace either loader, or the
 * organization loader, by returning non-null from the create hooks. loadData first asks
 * TotalCountView for user counts. It then drains whichever loader comes first under the contact
 * order rule before it turns to the other.
 */
package com.quaviro.sled.business;

import android.text.TextUtils;

import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.TotalCountView;

import java.util.List;

public class LoadUserAndOrgProvider implements BaseSearchProvider<Object> {
    protected String mOrgId;
    protected String mKeyWork;
    protected boolean isManage = false;

    private BaseSearchProvider mUserLoader;
    private BaseSearchProvider mOrgLoader;

    public LoadUserAndOrgProvider(String orgId) {
        this.mOrgId = orgId;
        init();
    }

    public LoadUserAndOrgProvider(String orgId, String keyWork) {
        this.mOrgId = orgId;
        this.mKeyWork = keyWork;
        init();
    }

    public LoadUserAndOrgProvider(String orgId, String keyWork, boolean isManage) {
        this.mOrgId = orgId;
        this.mKeyWork = keyWork;
        this.isManage = isManage;
        init();
    }

    /**
     * init also runs on every refresh, so each refresh clears this organization's stored count
     * request time; an empty id maps to ROOT_ORG_ID.
     */
    protected void init() {
        if (TextUtils.isEmpty(mOrgId)) {
            TotalCountView.clearRequestUserCountTime(TotalCountView.ROOT_ORG_ID);
        } else {
            TotalCountView.clearRequestUserCountTime(mOrgId);
        }
        if (SystemConfigModel.getUserDataSyncMode() == SystemConfigModel.AS_FULL_USER_DATA_SYNC_MODE) {
            BaseSearchProvider loader = createLocalUserLoader();
            if (loader == null) {
                loader = new LoadLocalUserByOrgIdProvider(mOrgId, mKeyWork, this.isManage);
            }
            mUserLoader = loader;
        } else if (SystemConfigModel.getUserDataSyncMode() == SystemConfigModel.AS_NEEDED_USER_DATA_SYNC_MODE) {
            BaseSearchProvider loader = createRemoteUserLoader();
            if (loader == null) {
                LoadRemoteUserByOrgIdProvider loadRemoteUserByOrgIdProvider = new LoadRemoteUserByOrgIdProvider(mOrgId, mKeyWork);
                loadRemoteUserByOrgIdProvider.setManage(isManage);
                loader = loadRemoteUserByOrgIdProvider;
            }
            mUserLoader = loader;
        }
        BaseSearchProvider loader = createOrgLoader();
        if (loader == null) {
            loader = new LoadSubOrgByIdProvider(mOrgId, isManage);
        }

        mOrgLoader = loader;
    }

    /**
     * Returning null from this hook and the two below keeps the default loader chosen in init.
     */
    protected BaseSearchProvider createRemoteUserLoader() {
        return null;
    }

    protected BaseSearchProvider createLocalUserLoader() {
        return null;
    }

    protected BaseSearchProvider createOrgLoader() {
        return null;
    }

    @Override
    public List<Object> loadData() {
        if (mOrgLoader == null || mUserLoader == null) {
            init();
        }
        // The count for all users is requested only for the root while its request time is -1;
        // otherwise the per-organization request runs, and for the root it gets the empty mOrgId.
        if (TextUtils.isEmpty(mOrgId) && TotalCountView.getRequestUserCountTime(TotalCountView.ROOT_ORG_ID) == -1) {
            TotalCountView.requestAllUserCountSync();
        } else {
            TotalCountView.requestOrgUserCountSync(mOrgId);
        }

        // Rule 1 lists users before organizations; any other value lists organizations first.
        if (SystemConfigModel.getContactOrderRule() == 1) {
            if (!mUserLoader.isComplete()) {
                // Example under rule 1: if the user loader returns an empty page, the same call
                // falls through to the organization loader's first page, so the caller does not
                // get an empty page while organizations remain.
                List<Object> load = mUserLoader.loadData();
                if (load == null || load.isEmpty()) {
                    load = mOrgLoader.loadData();
                }
                return load;
            } else if (!mOrgLoader.isComplete()) {
                return mOrgLoader.loadData();
            }
        } else {
            if (!mOrgLoader.isComplete()) {
                List<Object> load = mOrgLoader.loadData();
                if (load == null || load.isEmpty()) {
                    load = mUserLoader.loadData();
                }
                return load;
            } else if (!mUserLoader.isComplete()) {
                return mUserLoader.loadData();
            }
        }
        // Both loaders are complete, so there is nothing left to return.
        return null;
    }

    @Override
    public List onRefresh() {
        init();
        return loadData();
    }

    @Override
    public void onLastPageLoaded(Method.Action1 callback) {

    }

    @Override
    public boolean isComplete() {
        return mUserLoader.isComplete() && mOrgLoader.isComplete();
    }
}
