/*
 * Pages the users of one organization from the local database and hides those the login user may
 * not see. initUserModelPager builds a DBFlow where clause and wraps it in a DModelPager. It uses
 * a plain orgId filter, or the query from DUserModel.getUserQueryByOrgId with aliases A and B and
 * the login user model. The clause is then narrowed by enterprise code and by the hidden and
 * disabled flags. loadData takes the next page and, when ContactsPermissionUtil denies access to
 * the organization, reduces it to public users. onRefresh rebuilds the pager so paging starts
 * again.
 */
package com.quaviro.sled.business;

import android.text.TextUtils;
import android.util.Log;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.model.DUserOrgRelationModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.List;

public class LoadLocalUserByOrgIdProvider implements BaseSearchProvider<DUserModel> {
    private static final String TAG = "LoadLocalUserByOrgIdProvider";
    protected String mOrgId;
    protected String mKeyWork;
    protected DModelPager<DUserModel> userModelPager;
    /**
     * When true, hidden users are kept, because excludeHidden is its negation.
     */
    protected boolean isManage = false;
    /**
     * Created on the first loadData and kept, so its cached permission answer lasts for this
     * provider's life, refreshes included.
     */
    private ContactsPermissionUtil contactsPermissionUtil = null;

    public LoadLocalUserByOrgIdProvider(String orgId, String keyWork, boolean isManage) {
        this.mOrgId = orgId;
        this.mKeyWork = keyWork;
        this.isManage = isManage;
        initUserModelPager();
    }

    public LoadLocalUserByOrgIdProvider(String orgId, String keyWork) {
        this(orgId, keyWork, false);
    }

    @Override
    public List<DUserModel> loadData() {
        if (userModelPager == null) {
            initUserModelPager();
        }
        if(contactsPermissionUtil == null){
            contactsPermissionUtil = new ContactsPermissionUtil();
        }
        // Besides logging, this first call computes and caches the permission before the page is
        // loaded.
        Log.i(TAG, "#loadData haveContactPermission = "+contactsPermissionUtil.isHaveOrgContactPermission(mOrgId));
        List<DUserModel> users = userModelPager.load();
        // Reads the cached answer; filterUser depends on it having been filled by the call above.
        if(!contactsPermissionUtil.isHaveOrgContactPermission(mOrgId)){
            users = contactsPermissionUtil.filterUser(users);
        }
        return users;
    }

    @Override
    public List<DUserModel> onRefresh() {
        initUserModelPager();
        return loadData();
    }

    @Override
    public void onLastPageLoaded(com.quaviro.sled.util.Method.Action1<List<DUserModel>> callback) {

    }

    private void initUserModelPager() {
        userModelPager = null;
        boolean isMultiDepartment;
        // Counts as multi-department only when users with the current enterprise code exist and at
        // least one user-organization relation row exists.
        isMultiDepartment = new Select(Method.count()).from(DUserModel.class).where(DUserModel_Table.eCode.eq(SharedPrefManager.getInstance(BaseApplication.Instance).getECode())).count() > 0;
        isMultiDepartment = isMultiDepartment && new Select(Method.count()).from(DUserOrgRelationModel.class).count() > 0;
        boolean excludeHidden = !isManage;
        Where<DUserModel> memberWhere = null;
        // The plain orgId column filter is used only in full-sync mode without department
        // relations; an empty mOrgId then selects users whose orgId is null.
        if (!isMultiDepartment && SystemConfigModel.getUserDataSyncMode() == SystemConfigModel.AS_FULL_USER_DATA_SYNC_MODE) {
            memberWhere = DUserModel.getDefaultQuery(mKeyWork, excludeHidden);
            if (TextUtils.isEmpty(mOrgId)) {
                memberWhere.and(DUserModel_Table.orgId.isNull());
            } else {
                memberWhere.and(DUserModel_Table.orgId.eq(mOrgId));
            }
        } else {
            memberWhere = DUserModel.getUserQueryByOrgId(mKeyWork, new NameAlias("A"),
                    new NameAlias("B"), mOrgId, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
        }
        if (excludeHidden) {
            memberWhere.and(DUserModel_Table.isHidden.eq(false));
        }

        memberWhere.and(DUserModel_Table.eCode.eq(SharedPrefManager.getInstance(BaseApplication.Instance).getECode()));
        if (!SystemConfigModel.isShowDisableUser()) {
            memberWhere.and(DUserModel_Table.isEnable.eq(true));
        }
        // The new pager starts from its first page; isComplete and loadData read this field.
        userModelPager = new DModelPager<DUserModel>(memberWhere);
    }

    @Override
    public boolean isComplete() {
        // A missing pager counts as complete.
        return userModelPager == null ? true : userModelPager.isCompleted();
    }

    public void setUserModelPager(DModelPager<DUserModel> userModelPager) {
        this.userModelPager = userModelPager;
    }

}
