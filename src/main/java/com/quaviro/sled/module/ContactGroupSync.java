/*
 * Keeps the local group and group-member tables in step with the server, then updates each group's
 * mute state. syncGroupData does a full reload when no group rows exist and an incremental update
 * otherwise, while syncGroupData(String) refreshes a single group. Each path waits on two requests
 * through RxHelper and writes every row inside one ActiveAndroid transaction. Only after the
 * commit does it run GroupSilentService.notifyGroupSilentStatus and handleGroupSilent.
 * ContactApi.SYNC_LOCK serialises syncs when storageLock is true, and always for a single group.
 * All paths share saveGroup, which copies group flags onto the chat conversation and stores the
 * group bulletin.
 */
package com.quaviro.sled.module;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupModel_Table;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DGroupUserRelationModel_Table;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.service.GroupSilentService;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.extension.RxHelper;

public class ContactGroupSync {

    /**
     * Default entry point: runs the whole-table sync while holding ContactApi.SYNC_LOCK.
     */
    public static void syncGroupData(ContactApi.DataSyncListener listener) throws Throwable {
        syncGroupData(true, listener);
    }

    /**
     * With storageLock false no lock is taken, so the inner sync runs unsynchronised on the
     * caller's thread.
     */
    public static void syncGroupData(boolean storageLock, ContactApi.DataSyncListener listener) throws Throwable {
        if(storageLock) {
            synchronized (ContactApi.SYNC_LOCK) {
                syncGroupDataWithoutLock(listener);
            }
        } else {
            syncGroupDataWithoutLock(listener);
        }
    }

    /**
     * 同步群组数据
     * */
    private static void syncGroupDataWithoutLock(ContactApi.DataSyncListener listener) throws Throwable {
        try {
            // A null listener is replaced by a default DataSyncListener, so the progress callbacks
            // further down never get null.
            if(listener == null)
                listener = new ContactApi.DataSyncListener();

            IAuthApi authApi = ModuleApiManager.getAuthApi();

            // Stops before any request when nobody is logged in; the CustomException is caught
            // below and wrapped again.
            if(authApi.getLoginInfo() == null)
                throw new CustomException("login cancel");

            // With zero stored groups a full download runs, and any stored group switches to the
            // incremental update. Both are called with storageLock false because locking was
            // already settled by syncGroupData.
            long groupCount = new Select(Method.count()).from(DGroupModel.class).count();
            if(groupCount == 0) {
                initGroupDataFirst(false, listener);
            } else {
                updateGroupData(false, listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new CustomException("同步群组失败！");
        }
    }

    /**
     * 首次初始化群组数据
     * */
    public static void initGroupDataFirst(boolean storageLock, ContactApi.DataSyncListener listener) throws Throwable {
        // Defaulted here because initGroupDataFirstWithoutLock calls listener.onChanged without a
        // null check.
        if(listener == null)
            listener = new ContactApi.DataSyncListener();

        if(storageLock) {
            synchronized (ContactApi.SYNC_LOCK) {
                initGroupDataFirstWithoutLock(listener);
            }
        } else {
            initGroupDataFirstWithoutLock(listener);
        }
    }

    /**
     * Full reload: downloads all groups and all memberships, clears both local tables, and
     * re-inserts every non-deleted row in one transaction while reporting progress. The listener
     * must be non-null, since onChanged is called for each saved row.
     */
    public static void initGroupDataFirstWithoutLock(ContactApi.DataSyncListener listener) throws Throwable {

        LogPrint.error("CONTACT_SYNC_TAG", "INIT_GROUP");
        long httpStartTime = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_BEGIN:" + System.currentTimeMillis());
        // Both flatMaps only unwrap the DataResult payload returned by getR into a plain list.
        Observable<List<DGroupModel>> groupDataObservable = ContactService.Instance.getContextGroups().flatMap(new Function<DataResult<List<DGroupModel>>, Observable<List<DGroupModel>>>() {
            @Override
            public Observable<List<DGroupModel>> apply(DataResult<List<DGroupModel>> dataResult) throws Exception {
                return Observable.just(dataResult.getR());
            }
        });
        Observable<List<DGroupUserRelationModel>> groupUserDataObservable = ContactService.Instance.getContextGroupsUsers().flatMap(new Function<DataResult<List<DGroupUserRelationModel>>, ObservableSource<List<DGroupUserRelationModel>>>() {
            @Override
            public ObservableSource<List<DGroupUserRelationModel>> apply(DataResult<List<DGroupUserRelationModel>> dataResult) throws Exception {
                return Observable.just(dataResult.getR());
            }
        });

        // Groups are fetched and then memberships, and both finish before anything local is
        // deleted, so if either call throws the stored tables are left as they were.
        List<DGroupModel> groupList = RxHelper.getNextFirstResult(groupDataObservable);
        List<DGroupUserRelationModel> groupUserRelationList = RxHelper.getNextFirstResult(groupUserDataObservable);
        long httpEndTime = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_END:" + System.currentTimeMillis());
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_TIME:" + (httpEndTime - httpStartTime));

        // Both tables are wiped before the transaction begins, so the reload replaces old rows
        // instead of merging with them.
        new Delete().from(DGroupModel.class).execute();
        new Delete().from(DGroupUserRelationModel.class).execute();

        int progress = 0;
        // count includes rows flagged deleted, which are skipped without advancing progress; for
        // example 5 groups with 1 deleted report getProgress(1,5) through getProgress(4,5).
        int count = groupList.size();
        List<DGroupUserRelationModel> userRelationModels = new ArrayList<>();
        try {
            long dbStartTime = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_BEGIN:" + System.currentTimeMillis());
            // ActiveAndroid commits only if setTransactionSuccessful is reached before
            // endTransaction in the finally block; an exception from a save or from the listener
            // rolls back every insert made inside it.
            ActiveAndroid.beginTransaction();
            for (DGroupModel groupModel : groupList) {
                if(groupModel.isDeleted())
                    continue;
                saveGroup(groupModel);
                listener.onChanged(StringUtil.format(UITools.getLocaleTextResource(R.string.being_sync_group_data), Util.getProgress(++progress, count)));
            }

            progress = 0;
            count = groupUserRelationList.size();
            for (DGroupUserRelationModel groupUserRelationModel : groupUserRelationList) {
                if(groupUserRelationModel.isDeleted())
                    continue;
                // Collected for handleGroupSilent after the commit; only the logged-in user's own
                // memberships qualify.
                if(isNeedHandleSilent(groupUserRelationModel)) {
                    userRelationModels.add(groupUserRelationModel);
                }
                groupUserRelationModel.save();

                listener.onChanged(StringUtil.format(UITools.getLocaleTextResource(R.string.being_sync_group_member_data), Util.getProgress(++progress, count)));
            }

            ActiveAndroid.setTransactionSuccessful();
            // Observers of each model class are notified once, after all rows are saved, not once
            // per row.
            Model.notifyDChange(DGroupModel.class);
            Model.notifyDChange(DGroupUserRelationModel.class);
            long dbEndTime = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_END:" + System.currentTimeMillis());
            LogPrint.error("CONTACT_SYNC_TAG", "DB_TIME:" + (dbEndTime - dbStartTime));
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Runs after endTransaction, so mute handling reads committed groups. The service gets the
        // full downloaded lists, deleted entries included, while handleGroupSilent gets only the
        // filtered memberships.
        GroupSilentService.notifyGroupSilentStatus(groupList, groupUserRelationList);
        handleGroupSilent(userRelationModels);
    }

    /**
     * Picks memberships whose mute state may need work: only a non-deleted relation of the
     * logged-in user, and then only if its silentStatus is 0 or its silentExpireTime is positive.
     * Example: an own relation with silentStatus 1 and expire time 0 returns false, and with
     * expire time 5000 it returns true. Needs a logged-in user, since getLoginInfo() is
     * dereferenced.
     */
    private static boolean isNeedHandleSilent(DGroupUserRelationModel groupUserRelationModel) {
        if(groupUserRelationModel == null)
            return false;

        if(groupUserRelationModel.isDeleted())
            return false;

        if(groupUserRelationModel.getUserId() != null && groupUserRelationModel.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            if(groupUserRelationModel.getSilentStatus() == 0
                    || (groupUserRelationModel.getUserId() != null && groupUserRelationModel.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())
                    && groupUserRelationModel.getSilentExpireTime() > 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each membership with its stored DGroupSilentModel and starts the group silent
     * service through the contact API when something changed or no record exists.
     */
    private static void handleGroupSilent(List<DGroupUserRelationModel> userRelationModels) {
        if(userRelationModels == null || userRelationModels.isEmpty())
            return;
        for (DGroupUserRelationModel model : userRelationModels) {
            DGroupSilentModel groupSilentModel = DGroupSilentModel.getById(model.getGroupId());

            if(groupSilentModel != null) {
                boolean startGroupSilentService = false;
                // A changed expire time alone triggers the service; only when it matches is the
                // speak permission compared.
                if(groupSilentModel.getSilentExpireTime() != model.getSilentExpireTime()) {
                    startGroupSilentService = true;
                } else {
                    boolean oldSilent = groupSilentModel.isAllowedToSpeak();
                    // silentStatus 0 maps to allowed to speak; for example a stored true with
                    // incoming status 1 gives false, a mismatch, so the service starts.
                    boolean newSilent = (model.getSilentStatus() == 0) ? true : false;
                    if(oldSilent != newSilent) {
                        startGroupSilentService = true;
                    }
                }

                if(startGroupSilentService) {
                    ModuleApiManager.getContactApi().startGroupSilentService(model.getGroupId());
                }
            } else {
                // No stored mute record: one is created only if the group row exists locally, but
                // the service is started for the group either way.
                DGroupModel groupModel = DGroupModel.getById(model.getGroupId());
                groupSilentModel = new DGroupSilentModel();
                groupSilentModel.setGroupId(model.getGroupId());
                if(groupModel != null) {
                    groupSilentModel.setGroupDeleted(false);
                    groupSilentModel.setGroupSilentStatus(groupModel.getSilentStatus());
                    groupSilentModel.setAllowedToSpeak(model.getSilentStatus() == 0 ? true : false);
                    groupSilentModel.setLocalTime(System.currentTimeMillis());
                    groupSilentModel.setSilentExpireTime(model.getSilentExpireTime());
                    // silentExpireIn is set to 1 only for a positive expire time and otherwise
                    // keeps the new model's default.
                    if(model.getSilentExpireTime() > 0) {
                        groupSilentModel.setSilentExpireIn(1);
                    }
                    groupSilentModel.save();
                }
                ModuleApiManager.getContactApi().startGroupSilentService(model.getGroupId());
            }
        }
    }

    /**
     * 本地已有群组，更新群组数据
     * */
    public static void updateGroupData(boolean storageLock, ContactApi.DataSyncListener listener) throws Throwable {
        // Same defaulting as initGroupDataFirst, though the incremental path never calls the
        // listener.
        if(listener == null)
            listener = new ContactApi.DataSyncListener();

        if(storageLock) {
            synchronized (ContactApi.SYNC_LOCK) {
                updateGroupDataWithoutLock(listener);
            }
        }else {
            updateGroupDataWithoutLock(listener);
        }
    }

    /**
     * Incremental update: fetches only groups and memberships changed after the stored maxima,
     * deletes groups the server flags as deleted and upserts the rest, all in one transaction.
     * Local rows absent from the response are left untouched.
     */
    public static void updateGroupDataWithoutLock(ContactApi.DataSyncListener listener) throws Throwable {

        LogPrint.error("CONTACT_SYNC_TAG", "UPDATE_GROUP");
        long httpStartTime = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_BEGIN:" + System.currentTimeMillis());
        // count() here returns the single value of the max query, the newest stored group
        // lastUpdatedDate as a long, which is passed to the request. Memberships use their own
        // maximum below.
        long latestModifiedCount = new Select(Method.max(DGroupModel_Table.lastUpdatedDate)).from(DGroupModel.class).count();
        Observable<List<DGroupModel>> groupDataObservable = ContactService.getLatestUpdatedContextGroups(latestModifiedCount);

        latestModifiedCount = new Select(Method.max(DGroupUserRelationModel_Table.lastUpdatedDate)).from(DGroupUserRelationModel.class).count();
        Observable<List<DGroupUserRelationModel>> groupUserDataObservable = ContactService.Instance.getLatestUpdatedContextGroupsUsers(latestModifiedCount).flatMap(new Function<DataResult<List<DGroupUserRelationModel>>, ObservableSource<List<DGroupUserRelationModel>>>() {
            @Override
            public ObservableSource<List<DGroupUserRelationModel>> apply(DataResult<List<DGroupUserRelationModel>> dataResult) throws Exception {
                return Observable.just(dataResult.getR());
            }
        });

        List<DGroupModel> groupList = RxHelper.getNextFirstResult(groupDataObservable);
        List<DGroupUserRelationModel> groupUserRelationList = RxHelper.getNextFirstResult(groupUserDataObservable);
        long httpEndTime = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_END:" + System.currentTimeMillis());
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_TIME:" + (httpEndTime - httpStartTime));

        List<DGroupUserRelationModel> userRelationModels = new ArrayList<>();
        try {
            long dbStartTime = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_BEGIN:" + System.currentTimeMillis());
            ActiveAndroid.beginTransaction();
            // Deleted groups are removed by id and skip both the avatar check and saveGroup, so
            // their conversation flags and bulletin are not touched.
            for (DGroupModel groupModel : groupList) {
                boolean isDeleted = groupModel.isDeleted();
                if (isDeleted) {
                    DGroupModel.delete(groupModel.getGroupId());
                    continue;
                }
                // Reads only the avatar column of the stored row; it is null for a group not yet
                // stored, so new groups never evict a cached avatar.
                DGroupModel oldIconModel = new Select(DGroupModel_Table.avatar).from(DGroupModel.class).where(DGroupModel_Table.groupId.eq(groupModel.getGroupId())).querySingle();
                if (oldIconModel != null && !StringUtil.isEqualsNoCaseEmptyOrNull(groupModel.getAvatar(), oldIconModel.getAvatar())) {
                    // avatar changed, drop the cached group avatar
                    ContactAvatarManager.getInstance().remove(2, groupModel.getGroupId());
                }
                saveGroup(groupModel);
            }

            for (DGroupUserRelationModel groupUserRelationModel : groupUserRelationList) {
                // Unlike the full reload, deleted memberships are not skipped: isNeedHandleSilent
                // rejects them and updateGroupUserRelationForMe removes them.
                if(isNeedHandleSilent(groupUserRelationModel)) {
                    userRelationModels.add(groupUserRelationModel);
                }
                updateGroupUserRelationForMe(groupUserRelationModel);
            }

            ActiveAndroid.setTransactionSuccessful();
            Model.notifyDChange(DGroupModel.class);
            Model.notifyDChange(DGroupUserRelationModel.class);
            long dbEndTime = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_END:" + System.currentTimeMillis());
            LogPrint.error("CONTACT_SYNC_TAG", "DB_TIME:" + (dbEndTime - dbStartTime));
        } finally {
            ActiveAndroid.endTransaction();
        }

        // As in the full reload, mute handling starts only after the commit.
        GroupSilentService.notifyGroupSilentStatus(groupList, groupUserRelationList);
        handleGroupSilent(userRelationModels);
    }

    /**
     * 同步单个群组
     * */
    public static void syncGroupData(String groupId) throws Throwable {
        LogPrint.debug("handleGroupSilent start", "syncGroupData:" + groupId);
        // Always takes ContactApi.SYNC_LOCK and holds it through the requests, the transaction and
        // the mute handling.
        synchronized (ContactApi.SYNC_LOCK) {
            Observable<DGroupModel> groupDataObservable = ContactService.getGroupByGroupId(groupId);
            Observable<List<DGroupUserRelationModel>> groupUserDataObservable = ContactService.Instance.getGroupUsersByGroupId(groupId).flatMap(new Function<DataResult<List<DGroupUserRelationModel>>, ObservableSource<List<DGroupUserRelationModel>>>() {
                @Override
                public ObservableSource<List<DGroupUserRelationModel>> apply(DataResult<List<DGroupUserRelationModel>> dataResult) throws Exception {
                    return Observable.just(dataResult.getR());
                }
            });
            DGroupModel group = RxHelper.getNextFirstResult(groupDataObservable);
            List<DGroupUserRelationModel> groupUserRelationList = RxHelper.getNextFirstResult(groupUserDataObservable);

            //将更新时间置为0
            if(group != null) {
                // Epoch 0 keeps this row from raising the max lastUpdatedDate that the incremental
                // update sends, so the next incremental fetch starts from the same point as
                // before.
                group.setLastUpdatedDate(new Date(0));
            }

            List<DGroupUserRelationModel> userRelationModels = new ArrayList<>();
            try {
                ActiveAndroid.beginTransaction();
                // A null group from the server writes nothing, but the broadcasts and mute
                // notifications below still run.
                if(group != null) {
                    // The old row and cached avatar are dropped first, so a group flagged deleted
                    // stays removed because saveGroup is skipped for it.
                    DGroupModel.delete(groupId);
                    ContactAvatarManager.getInstance().remove(2, groupId);
                    boolean needSaveImportantNotice = true;
                    if(!group.isDeleted()) {
                        saveGroup(group);
                    }

                    for (DGroupUserRelationModel groupUserRelationModel : groupUserRelationList) {
                        // Each membership also gets epoch 0, for the same reason as the group row;
                        // deleted ones are then skipped instead of saved.
                        groupUserRelationModel.setLastUpdatedDate(new Date(0));
                        if(groupUserRelationModel.isDeleted())
                            continue;
                        groupUserRelationModel.save();
                        if(isNeedHandleSilent(groupUserRelationModel)) {
                            userRelationModels.add(groupUserRelationModel);
                        }
                    }

                    // If the logged-in user is not a member, the group row just saved is removed
                    // again and saveTopMessageModel is skipped.
                    if(!group.hasUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                        DGroupModel.delete(groupId);
                        needSaveImportantNotice = false;
                    }
                    if(needSaveImportantNotice) {
                        saveTopMessageModel(group);
                    }
                }

                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            // Sent after the transaction closes, so receivers read the committed state.
            DGroupModel.sendGroupChangedBroadcast(groupId);
            ModuleApiManager.getMsgCenterApi().actionLocationShareStateChange(2, groupId);

            List<DGroupModel> models = new ArrayList<>();
            models.add(group);
            LogPrint.debug("handleGroupSilent end", "syncGroupData:" + groupId);
            GroupSilentService.notifyGroupSilentStatus(models, groupUserRelationList);
            handleGroupSilent(userRelationModels);
        }
    }

    /**
     * Applies one incremental membership change: a deleted relation is removed, and if it belongs
     * to the logged-in user the whole group row is deleted too; otherwise the relation is
     * upserted. getUserId must be non-null for deleted relations.
     */
    protected static void updateGroupUserRelationForMe(DGroupUserRelationModel groupUserRelationModel) {
        if (groupUserRelationModel.isDeleted()) {
            groupUserRelationModel.delete();
            if(groupUserRelationModel.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                DGroupModel.delete(groupUserRelationModel.getGroupId());
            }
            return;
        }
        groupUserRelationModel.save();
    }

    /**
     * Upserts the group, copies its no-disturb and sticky flags onto an existing chat conversation
     * (none is created), then stores its bulletin.
     */
    protected static void saveGroup(DGroupModel groupModel) {
        groupModel.save();
        DChatConversationModel converationModel = ChatConversationManager.getInstance().find(groupModel.getGroupId());
        if(converationModel != null) {
            converationModel.setNoNotify(groupModel.isNoDisturbing());//设置是否消息免打扰
            converationModel.setForcedTop(groupModel.isSticky());
            converationModel.save();
        }
        saveTopMessageModel(groupModel);
    }

    /**
     * Stores the group bulletin as a top message keyed by bulletinId; groups flagged deleted or
     * lacking a bulletinId or title are skipped.
     */
    private static void saveTopMessageModel(DGroupModel groupModel) {
        if(groupModel.isDeleted() || TextUtils.isEmpty(groupModel.getBulletinId()) || TextUtils.isEmpty(groupModel.getTitle())) {
            return;
        }

        TopMessageModel topMessageModel = TopMessageModel.getByRefId(groupModel.getBulletinId());
        // New entries start read, important and not deleted, with msgId "top_msg" plus the
        // bulletinId; for example bulletin b7 gives top_msgb7.
        if(topMessageModel == null) {
            topMessageModel = new TopMessageModel();
            topMessageModel.setReaded(true);
            topMessageModel.setImportant(true);
            topMessageModel.setDeleted(false);
            topMessageModel.setUpdate(true);
            topMessageModel.setCreatedDate(new Date());
            topMessageModel.setTalkWithId(groupModel.getGroupId());
            topMessageModel.setRefId(groupModel.getBulletinId());
            topMessageModel.setTitle(groupModel.getTitle());
            topMessageModel.setMsgId("top_msg" + groupModel.getBulletinId());
            topMessageModel.save();
        } else {
            topMessageModel.setImportant(true);
            topMessageModel.save();
        }
    }
}
