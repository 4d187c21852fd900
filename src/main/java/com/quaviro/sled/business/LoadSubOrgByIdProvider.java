/*
 * Pages the direct child organizations of one organization from the local database. init builds
 * the query from DOrganizationModel.getDefaultQuery without a keyword, excluding hidden
 * organizations unless isManage, and wraps it in a DModelPager with checkCount(true). loadData
 * takes the next page; onRefresh rebuilds the pager so paging starts again.
 */
package com.quaviro.sled.business;

import android.text.TextUtils;

import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DOrganizationModel_Table;
import com.quaviro.sled.util.Method;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.List;

public class LoadSubOrgByIdProvider implements BaseSearchProvider<DOrganizationModel> {
    protected String mOrgId;
    protected DModelPager<DOrganizationModel> organizationModelPager ;
    protected boolean isManage;

    public LoadSubOrgByIdProvider(String orgId) {
        this(orgId, false);
    }

    public LoadSubOrgByIdProvider(String orgId, boolean isManage) {
        this.mOrgId = orgId;
        this.isManage = isManage;
        init();
    }

    @Override
    public List loadData() {
        if (organizationModelPager == null) {
            init();
        }
        return organizationModelPager.load();
    }

    @Override
    public List<DOrganizationModel> onRefresh() {
        init();
        return organizationModelPager.load();
    }

    @Override
    public void onLastPageLoaded(Method.Action1 callback) {

    }

    @Override
    public boolean isComplete() {
        // A missing pager counts as complete.
        return organizationModelPager == null ? true : organizationModelPager.isCompleted();
    }

    protected void init(){
            boolean excludeHidden = !isManage;
            Where<DOrganizationModel> query = DOrganizationModel.getDefaultQuery(null, excludeHidden);
            // An empty orgId lists top-level organizations, meaning those with a null parentId.
            if (TextUtils.isEmpty(mOrgId)) {
                query.and(DOrganizationModel_Table.parentId.isNull());
            } else {
                query.and(DOrganizationModel_Table.parentId.eq(mOrgId));
            }
            organizationModelPager = new DModelPager<DOrganizationModel>(query);
            organizationModelPager.checkCount(true);
    }


    public void setOrganizationModelPager(DModelPager<DOrganizationModel> organizationModelPager) {
        this.organizationModelPager = organizationModelPager;
    }

}
