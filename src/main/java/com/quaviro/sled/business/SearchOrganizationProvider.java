/*
 * Pages organizations that match a keyword, using a DModelPager built once in the constructor;
 * hidden organizations are excluded unless isManage. When the login user's PermissionInfo forbids
 * seeing other organizations, loadData returns an empty list and isComplete returns true, so the
 * provider adds nothing. When there is no PermissionInfo, the pager is used. onRefresh returns
 * null and leaves the pager where it is.
 */
package com.quaviro.sled.business;

import com.quaviro.sled.authentication.PermissionInfo;
import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地查询机构
 */
public class SearchOrganizationProvider implements BaseSearchProvider<DOrganizationModel> {
    private DModelPager<DOrganizationModel> mDModelPager;
    private Method.Action1 mLastPageCompletedCallback;
    private String mKeyWord;
    protected boolean isManage = false;

    public SearchOrganizationProvider(String keyWord, boolean isManage) {
        mKeyWord = keyWord;
        this.isManage = isManage;
        boolean excludeHidden = !isManage;
        Where defaultQuery = DOrganizationModel.getDefaultQuery(keyWord, excludeHidden);
        mDModelPager = new DModelPager<>(defaultQuery);
    }

    @Override
    public List<DOrganizationModel> loadData() {
        PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
        // A null PermissionInfo does not block the search; results come straight from the pager.
        if (permissionInfo != null && !permissionInfo.isCanSeeOtherOrg()) {
            return new ArrayList<>();
        }
        return mDModelPager.load();
    }

    @Override
    public List<DOrganizationModel> onRefresh() {
        return null;
    }

    @Override
    public boolean isComplete() {
        PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
        if (permissionInfo != null && !permissionInfo.isCanSeeOtherOrg()) {
            // Reporting complete here keeps chained callers such as MultiSearchProvider from
            // asking this provider again.
            return true;
        }
        return mDModelPager.isCompleted();
    }

    @Override
    public void onLastPageLoaded(Method.Action1<List<DOrganizationModel>> callback) {
        mLastPageCompletedCallback = callback;
    }
}
