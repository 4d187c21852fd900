/*
 * Brings the local user table in line with the server while holding the shared
 * ContactApi.SYNC_LOCK. The entry method checks login and refreshes the system config to learn the
 * sync mode. It then runs either an incremental fetch or a full reload. Both stream the server's
 * JSON through the stream overload, which writes each record via importUser. Afterwards it
 * requires the logged-in user to exist locally, fetches users behind chat conversations who are
 * missing or not friends, and syncs personal settings and the blacklist.
 */
package com.quaviro.sled.module;

import android.net.Uri;
import android.text.TextUtils;

import android.util.JsonReader;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.db.JsonReaderHelper;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.UsersBlacklistHelper;
import com.quaviro.sled.httpclient.RetrofitResponseChecker;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DEmptyAvatarModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.sled.util.Util;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 用户同步
 */
public class ContactUserSync {

    /**
     * Read once at class load; every method reads login state through it, so a logout or account
     * switch during a sync shows up in the repeated isLogin/userId checks.
     */
    static IAuthApi authApi = ModuleApiManager.getAuthApi();

    /**
     * Any failure, including the internal "login cancel" exceptions, is printed and rethrown as
     * one generic CustomException, so callers only see that the sync failed.
     */
    public static void syncUserData(ContactApi.DataSyncListener listener) throws Throwable
    {
        try {
            // A null listener is swapped for a default one so the per-record progress callbacks in
            // the stream import never need a null check.
            if (listener == null)
                listener = new ContactApi.DataSyncListener();
            // initUserDataFirst and updateUserData lock the same monitor again; Java monitors are
            // reentrant, so the nested synchronized blocks on this thread do not block.
            synchronized (ContactApi.SYNC_LOCK) {
                if (authApi.getLoginInfo() == null) {
                    throw new CustomException("UserSync:cancel login");
                }
                // The mode is read before the config refresh so that a server-side change of mode
                // can be detected by comparing it with the refreshed value.
                int oldSyncModel = SystemConfigModel.getUserDataSyncMode();
                int syncModel = 0;
                try {
                    // 同步系统配置中的用户同步模式
                    ModuleApiManager.getSettingApi().syncSystemConfigData();
                    syncModel = SystemConfigModel.getUserDataSyncMode();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new CustomException("获取同步用户模式参数失败");
                }
                // The user id is captured once; later checks compare it with the current login to
                // stop if the user logged out or switched accounts during the network calls.
                String userId = authApi.getLoginInfo().getUserId();
                // 同步用户数据
                if (new Select(Method.count()).from(DUserModel.class).count() > 1
                        && (syncModel == oldSyncModel || syncModel != SystemConfigModel.AS_FULL_USER_DATA_SYNC_MODE)) {
                    // 局部同步或更新
                    if (!authApi.isLogin() || !authApi.getLoginInfo().getUserId().equals(userId))
                        throw new CustomException("login cancel");
                    // The incremental path runs only when the table holds more than one user and
                    // the mode is unchanged or is not full sync. For example, 500 local rows with
                    // the same mode before and after take this path. With 0 or 1 rows, or a new
                    // mode equal to full sync, the else branch reloads everything.
                    updateUserData(listener);
                } else {
                    if(authApi.isLogin() && authApi.getLoginInfo().getUserId().equals(userId))
                    {
                        // Before the full reload, the cached JSON of the current user is imported
                        // through the upsert path. Its lastUpdatedDate becomes 0 as the server
                        // value and null locally. Any error here is only printed, and the sync
                        // continues.
                        if(CommonStatic.currUserJson != null) {
                            try {
                                // This writes into the shared CommonStatic.currUserJson object
                                // itself, not into a copy.
                                CommonStatic.currUserJson.put("lastUpdatedDate", 0);
                                DUserModel currUserModel = new DUserModel();
                                ModelHelper.fill(currUserModel, CommonStatic.currUserJson);
                                currUserModel.setLastUpdatedDateOnServer(currUserModel.getLastUpdatedDate());
                                currUserModel.setLastUpdatedDate(null);
                                importUser(userId, true, currUserModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!authApi.isLogin() || !authApi.getLoginInfo().getUserId().equals(userId))
                        throw new CustomException("login cancel");
                    // 完全同步
                    initUserDataFirst(listener);
                }
                // Whichever path ran, a missing row for the logged-in user forces a logout and
                // ends the sync with an error.
                DUserModel currentUser = DUserModel.getUserById(authApi.getLoginInfo().getUserId());
                if (currentUser == null) {
                    LogPrint.warning(UITools.getLocaleTextResource(R.string.not_found_personal_msg));
                    ModuleApiManager.getAuthApi().logout();
                    throw new CustomException(UITools.getLocaleTextResource(R.string.not_found_personal_msg));
                }
                syncExtraWhenChatConversation();
                if (!authApi.isLogin() || !authApi.getLoginInfo().getUserId().equals(userId))
                    throw new CustomException("login cancel");

                // 同步用户个人设置
                UserSettingUtil.syncUserSetting();
                // 同步黑名单
                UsersBlacklistHelper.syncData(true);
            }

        }catch (Throwable ex)
        {
            ex.printStackTrace();
            throw new CustomException("同步用户失败！");
        }
    }

    public static void initUserDataFirst(ContactApi.DataSyncListener listener) throws Throwable {
        synchronized (ContactApi.SYNC_LOCK) {

            LogPrint.error("CONTACT_SYNC_TAG", "INIT_USER");

            LogPrint.error("CONTACT_SYNC_TAG", "HTTP_BEGIN:" + System.currentTimeMillis());
            // execute() blocks the calling thread until the full user list arrives; the body is
            // then read as a stream, so the whole response is never held as one string.
            Response<ResponseBody> response = ContactService.InstanceLongTerm.getUsersSync().execute();
            RetrofitResponseChecker.check(response);
            InputStream is = response.body().byteStream();
            syncUserData(true, is, listener);
        }
    }

    public static void updateUserData(ContactApi.DataSyncListener listener) throws Throwable{
        synchronized (ContactApi.SYNC_LOCK) {
            LogPrint.error("CONTACT_SYNC_TAG", "UPDATE_USER");
            LogPrint.error("CONTACT_SYNC_TAG", "HTTP_BEGIN:" + System.currentTimeMillis());
            // DBFlow's count() returns the single value of the first column, here the newest
            // lastUpdatedDate among local rows. It becomes the "since" parameter. SQL MAX skips
            // NULLs, so rows whose local date was nulled do not move it.
            long lastUpdateDate = new Select(Method.max(DUserModel_Table.lastUpdatedDate)).from(DUserModel.class).count();
            Response<ResponseBody> response = ContactService.InstanceLongTerm.getLatestUsersSync(lastUpdateDate).execute();
            RetrofitResponseChecker.check(response);
            InputStream is = response.body().byteStream();
            syncUserData(false, is, listener);
        }
    }

    public static void syncUserData(boolean isFirst, InputStream is, ContactApi.DataSyncListener listener) throws Throwable {

        InputStreamReader inR = new InputStreamReader(is, "utf-8");
        long begin = System.currentTimeMillis();
        JsonReader reader = new JsonReader(inR);

        LogPrint.error("CONTACT_SYNC_TAG", "JSON_BEGIN:" + System.currentTimeMillis());
        long end = System.currentTimeMillis();

        LogPrint.error("CONTACT_SYNC_TAG", "JSON_END:" + System.currentTimeMillis());
        LogPrint.error("CONTACT_SYNC_TAG", "JSON_TIME:" + (end-begin));

        // The login id is read once for the whole stream and passed to importUser to single out
        // the current user's record.
        String loginUserId = authApi.getLoginInfo().getUserId();
        try{
            ActiveAndroid.beginTransaction();

            // 全量同步时先清空用户表
            if(isFirst)
                new Delete().from(DUserModel.class).execute();

            begin = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_BEGIN:" + System.currentTimeMillis());
            long totalCount = 0;
            long count = 0;
            // 跳过头部字段，第二个字段为总数，第五个字段为用户数组
            reader.beginObject();
            // Keys are read and discarded without checking them, so the response fields must come
            // in exactly this order and types. Otherwise JsonReader throws and the import stops.
            reader.nextName();
            reader.nextInt();
            reader.nextName();
            totalCount = reader.nextLong();
            reader.nextName();
            reader.nextString();
            reader.nextName();
            reader.nextString();
            reader.nextName();
            reader.beginArray();
            while (reader.hasNext()) {
                // Login is checked before each record; a logout mid-stream throws, and the finally
                // block ends the open transaction without marking it successful.
                if(authApi.isLogin())
                {
                    JSONObject extra = new JSONObject();
                    DUserModel userModel = (DUserModel) JsonReaderHelper.readModel(reader, DUserModel.class, extra);
                    userModel.setExtraData(extra);
                    // The server timestamp stays as the local lastUpdatedDate and is also copied
                    // to the server field. The local value is what updateUserData's MAX query
                    // reads on the next incremental sync.
                    userModel.setLastUpdatedDateOnServer(userModel.getLastUpdatedDate());
                    importUser(loginUserId, isFirst, userModel);
                    count++;
                    // During an incremental sync every 700 imported users the transaction is
                    // committed and a new one opened, so a failure later on keeps the rows already
                    // committed; a full sync stays in one transaction.
                    if(!isFirst && count % 700 == 0){
                        ActiveAndroid.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
                        ActiveAndroid.endTransaction();//处理完成
                        ActiveAndroid.beginTransaction();
                    }
                    // Progress text is built from the running count and the total announced in the
                    // header, and it is sent once per imported user.
                    listener.onChanged(StringUtil.format(UITools.getLocaleTextResource(R.string.being_sync_user_data),
                            Util.getProgress(count, totalCount)));
                }
                else{
                    throw new Exception("user cancel!");
                }

            }
            reader.endArray();

            reader.close();

            // This marks the last, possibly partial batch successful; the endTransaction in
            // finally then commits it.
            ActiveAndroid.setTransactionSuccessful();
            end = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_END:" + System.currentTimeMillis());
            LogPrint.error("CONTACT_SYNC_TAG", "DB_TIME:" + (end-begin));
            // Observers of the user URI are notified only when the header reported a nonzero
            // total.
            if(totalCount > 0) {
                Uri uri = ContentProvider.createDUri(DUserModel.class, null);
                BaseApplication.Instance.getContentResolver().notifyChange(uri, null);
            }
            LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
            // The login info's cached user model is reloaded from the table so it reflects the
            // freshly imported row.
            loginInfo.setUserModel(DUserModel.getUserById(loginInfo.getUserId()));
        }catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }finally {

            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Records with an empty id are ignored. A deleted record removes the user row and its
     * DEmptyAvatarModel entry of type 1. During a full sync every other user is plain-inserted.
     * The logged-in user always goes through insert-or-update, since the row written earlier in
     * syncUserData may already exist.
     */
    public static void importUser(String loginUserId, boolean isFirst, DUserModel model) throws JSONException, ClassNotFoundException {
        if(TextUtils.isEmpty(model.getUserId()))
            return;
        if(model.isDeleted()) {
            new Delete().from(DUserModel.class).where(DUserModel_Table.userId.eq(model.getUserId())).execute();
            DEmptyAvatarModel.delete(1, model.getUserId());
            return;
        }

        if(isFirst && model.getUserId().equals(loginUserId) == false){
            model.insert();
        }else{
            // 已存在则更新，否则插入
            DUserModel existUser = new Select(DUserModel_Table.userId, DUserModel_Table.avatar).from(DUserModel.class).
                    where(DUserModel_Table.userId.eq(model.getUserId())).querySingle();
            if(existUser == null)
                model.insert();
            else {
                // When the stored and incoming avatar values differ by this comparison, the user's
                // entry of type 1 is removed from ContactAvatarManager before the row is updated.
                if(!StringUtil.isEqualsNoCaseEmptyOrNull(existUser.getAvatar(), model.getAvatar()))
                    ContactAvatarManager.getInstance().remove(1, model.getUserId());
                model.update();
            }
        }
    }

    public static void syncExtraWhenChatConversation(){
        List<String> needSyncIdList = new ArrayList<>();
        // Only conversations whose message talks with a user count; the ids of those with no local
        // row or a non-friend row are gathered and then fetched in one request.
        List<DChatConversationModel> chatConversationModelList = ChatConversationManager.getInstance().copy2();
        for(DChatConversationModel chatConversationModel : chatConversationModelList) {
            if(chatConversationModel.getMessageModel().getTalkWithType() != CommonStatic.TALK_WITH_TYPE_USER)
                continue;
            String userId = chatConversationModel.getTalkWithId();
            DUserModel userModel = DUserModel.getUserById(userId);
            if(userModel == null || !userModel.isFriend()) {
                needSyncIdList.add(userId);
            }
        }
        if(!needSyncIdList.isEmpty()) {
            ContactService.getUsersByIds(needSyncIdList).subscribe(new Observer<List<DUserModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(List<DUserModel> value) {
                    for (DUserModel userModel : value) {
                        userModel.setLastUpdatedDateOnServer(userModel.getLastUpdatedDate());
                        // Clearing the local date keeps these rows out of the MAX query in
                        // updateUserData, so users fetched here do not advance the incremental
                        // sync point.
                        userModel.setLastUpdatedDate(null);
                        userModel.save();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are logged here.
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}
