package com.quaviro.sled.module;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserOrgRelationModel;
import com.quaviro.sled.model.DUserOrgRelationModel_Table;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

import rx.extension.RxHelper;

/**
 * Syncs the user-organisation links (a user may belong to several organisations): all of them when
 * none is stored, else the changes since the newest stored lastUpdatedDate.
 */
public class ContactUserOrgRelationSync {
    public static void syncData(ContactApi.DataSyncListener listener) throws Throwable {
        synchronized (ContactApi.SYNC_LOCK) {
            syncDataWithoutLock(listener);
        }
    }

    public static void syncDataWithoutLock(ContactApi.DataSyncListener listener) throws Throwable {
        if (listener == null)
            listener = new ContactApi.DataSyncListener();
        if (ModuleApiManager.getAuthApi().getLoginInfo() == null)
            throw new CustomException("login cancel");
        LogPrint.error("CONTACT_SYNC_TAG", "UPDATE_USER_ORG_RELATION");
        boolean isFirst = new Select(Method.count()).from(DUserOrgRelationModel.class).count() == 0;
        Observable<DataResult<List<DUserOrgRelationModel>>> request;
        if (isFirst) {
            request = ContactService.InstanceLongTerm.getNewUsersOrgRelations();
        } else {
            long lastUpdatedDate = new Select(Method.max(DUserOrgRelationModel_Table.lastUpdatedDate)).from(DUserOrgRelationModel.class).count();
            request = ContactService.InstanceLongTerm.getNewLatestUpdatedUsersOrgRelations(lastUpdatedDate);
        }
        List<DUserOrgRelationModel> relations = RxHelper.getNextFirstResult(request.map(new Function<DataResult<List<DUserOrgRelationModel>>, List<DUserOrgRelationModel>>() {
            @Override
            public List<DUserOrgRelationModel> apply(DataResult<List<DUserOrgRelationModel>> dataResult) throws Exception {
                if (!dataResult.isS() || dataResult.getR() == null)
                    throw new CustomException(dataResult.getM());
                return dataResult.getR();
            }
        }));
        try {
            ActiveAndroid.beginTransaction();
            int index = 0;
            for (DUserOrgRelationModel relation : relations) {
                // a link is one row per relaId; a deleted link is removed, a changed one rewritten
                new Delete().from(DUserOrgRelationModel.class).where(DUserOrgRelationModel_Table.relaId.eq(relation.getRelaId())).execute();
                if (!relation.isDeleted())
                    relation.insert();
                listener.onChanged(StringUtil.format(UITools.getLocaleTextResource(R.string.being_sync_organization_data),
                        Util.getProgress(++index, relations.size())));
            }
            ActiveAndroid.setTransactionSuccessful();
            Model.notifyDChange(DUserOrgRelationModel.class);
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
