package com.quaviro.sled.module;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.raizlabs.android.dbflow.sql.language.Delete;

import io.reactivex.functions.Function;

import java.util.List;

import rx.extension.RxHelper;

/**
 * Replaces the local organisation tree with the server's, then syncs which users belong to which
 * organisations (ContactUserOrgRelationSync).
 */
public class ContactOrganizationSync {
    public static void syncOrganizationData(boolean lock, ContactApi.DataSyncListener listener) throws Throwable {
        if (lock) {
            synchronized (ContactApi.SYNC_LOCK) {
                syncOrganizationDataWithoutLock(listener);
            }
        } else {
            syncOrganizationDataWithoutLock(listener);
        }
    }

    /**
     * Fails with "login cancel" when nobody is logged in or the login changed while syncing; any
     * other failure is reported as one CustomException.
     */
    public static void syncOrganizationDataWithoutLock(ContactApi.DataSyncListener listener) throws Throwable {
        try {
            if (listener == null)
                listener = new ContactApi.DataSyncListener();
            IAuthApi authApi = ModuleApiManager.getAuthApi();
            if (authApi.getLoginInfo() == null)
                throw new CustomException("login cancel");
            String loginId = authApi.getLoginInfo().getUserId();
            updateOrganizationData(listener);
            ContactUserOrgRelationSync.syncDataWithoutLock(listener);
            if (authApi.getLoginInfo() == null || !authApi.getLoginInfo().getUserId().equals(loginId))
                throw new CustomException("login cancel");
        } catch (Throwable e) {
            e.printStackTrace();
            throw new CustomException("同步组织失败！");
        }
    }

    /**
     * The organisation table has no deleted flag, so the whole list is fetched and written in one
     * transaction: a failed request or insert leaves the old tree in place.
     */
    public static void updateOrganizationData(ContactApi.DataSyncListener listener) throws Throwable {
        LogPrint.error("CONTACT_SYNC_TAG", "UPDATE_ORGANIZATION");
        List<DOrganizationModel> orgList = RxHelper.getNextFirstResult(ContactService.InstanceLongTerm.getOrganizations()
                .map(new Function<DataResult<List<DOrganizationModel>>, List<DOrganizationModel>>() {
                    @Override
                    public List<DOrganizationModel> apply(DataResult<List<DOrganizationModel>> dataResult) throws Exception {
                        if (!dataResult.isS() || dataResult.getR() == null)
                            throw new CustomException(dataResult.getM());
                        return dataResult.getR();
                    }
                }));
        try {
            ActiveAndroid.beginTransaction();
            new Delete().from(DOrganizationModel.class).execute();
            int index = 0;
            for (DOrganizationModel org : orgList) {
                org.save();
                listener.onChanged(StringUtil.format(UITools.getLocaleTextResource(R.string.being_sync_organization_data),
                        Util.getProgress(++index, orgList.size())));
            }
            ActiveAndroid.setTransactionSuccessful();
            Model.notifyDChange(DOrganizationModel.class);
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
