/*
 * Serves as the contact module's entry point for the rest of the app: it runs the full base-data
 * sync, builds and starts the contact, selector and bulletin screens, and forwards avatar, group,
 * enterprise and user lookups to helpers. syncData runs under the static SYNC_LOCK and calls the
 * user, group, organization, account, friend-company, fields, permission and message-center stages
 * in a fixed order. Between stages it checks that the same user is still logged in, and it sets
 * that user's flag in baseDataSharedPreferences only after every stage has finished. The selector
 * builders put the caller's listener on a static listener stack before building the Intent. Most
 * screens open through NormalFragmentActivity.makeIntent with string extras. The login mark and
 * the chat-background refresh keep their own timing state: a static in-flight flag and a
 * per-instance timestamp.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.DatabaseHelper;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.quaviro.contact.search.ContactUserSearchFragment;
import com.quaviro.contact.selector.ContactSelectorActivity;
import com.quaviro.contact.selector.ContactSelectorFragment;
import com.quaviro.contact.selector.ContactSelectorOrganUserFragment;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.action.ContactPermissionAction;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.ContactRecommendDialog;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.ResizeNormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.bulletin.group.GroupBulletinDetailFragment;
import com.quaviro.sled.bulletin.group.GroupBulletinListFragment;
import com.quaviro.sled.bulletin.group.GroupBulletinSendFragment;
import com.quaviro.sled.bulletin.organization.OrgBulletinDetailFragment;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.ContactGroupHelper;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.db.compat.SQLiteDatabaseType;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.BulletinPictureEditFragment;
import com.quaviro.sled.fragment.BulletinSelectorFragment;
import com.quaviro.sled.fragment.BulletinTextEditFragment;
import com.quaviro.sled.fragment.BulletinVoiceEditFragment;
import com.quaviro.sled.fragment.ContactAccountAttentFragment;
import com.quaviro.sled.fragment.ContactAccountCardFragment;
import com.quaviro.sled.fragment.ContactAccountMainFragment;
import com.quaviro.sled.fragment.ContactApplyFriendListFragment;
import com.quaviro.sled.fragment.ContactCompanyGroupFragment;
import com.quaviro.sled.fragment.ContactFriendUsersFragment;
import com.quaviro.sled.fragment.ContactGroupCardFragment;
import com.quaviro.sled.fragment.ContactGroupInviteListFragment;
import com.quaviro.sled.fragment.ContactGroupJoinFragment;
import com.quaviro.sled.fragment.ContactGroupMainFragment;
import com.quaviro.sled.fragment.ContactGroupRobotsCardFragment;
import com.quaviro.sled.fragment.ContactInviteFragment;
import com.quaviro.sled.fragment.ContactMainFragment;
import com.quaviro.sled.fragment.ContactOrganizationCardFragment;
import com.quaviro.sled.fragment.ContactOrganizationMainFragment;
import com.quaviro.sled.fragment.ContactStartAddFriendFragment;
import com.quaviro.sled.fragment.ContactStartChatFragment;
import com.quaviro.sled.fragment.ContactUserCardFragment;
import com.quaviro.sled.fragment.CreateOrJoinCompanyFragment;
import com.quaviro.sled.fragment.EnterpriseInviteFragment;
import com.quaviro.sled.fragment.SetChatBackgroundHelper;
import com.quaviro.sled.fragment.SettingPrivacyFragment;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.ContactServiceApi;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.ContactRecommendModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.selectorold.CSGroupUserActivity;
import com.quaviro.sled.service.GroupSilentService;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.TotalCountView;
import com.quaviro.sled.view.UserCardView;
import com.quaviro.sled.view.UserListItemView;
import com.quaviro.sled.view.UserSelectorListItemView;
import com.raizlabs.android.dbflow.sql.language.Update;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.extension.RxHelper;

/**
 * Implements IContactApi on top of EmptyApi. Its instance state is the base-data preferences
 * handle and the chat-background refresh timestamp; the sync lock and the login-mark flag are
 * static.
 */
public class ContactApi extends EmptyApi implements IContactApi {
    /**
     * Holds one boolean per user id, stored in the "has_basedata" preferences file. It becomes
     * true only at the very end of a successful syncData, and resetHasBaseDataFlag sets it back to
     * false.
     */
    protected SharedPreferences baseDataSharedPreferences;
    /**
     * Reads CMBaseApplication.Instance, so the application object must already exist before this
     * API is constructed.
     */
    public ContactApi() {
        baseDataSharedPreferences = CMBaseApplication.Instance.getSharedPreferences("has_basedata", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isEnable() {
        return true;
    }
    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.contact_text);
    }

    /**
     * Log tag shared by the recommend-data load and its timing messages, so one filter shows the
     * HTTP and DB durations together.
     */
    public final static String CONTACT_SYNC_TAG = "CONTACT_SYNC_TAG";

    /**
     * Loads the recommended-users list into ContactRecommendModel once per user id and returns
     * true when the data is present. It is static synchronized, so concurrent callers run one
     * after another and the second sees the flag the first wrote. It returns false on any HTTP,
     * JSON or save failure; the flag then stays unset, and the next call fetches again. It reads
     * getLoginInfo() directly, so a user must be logged in.
     */
    public static synchronized boolean initContactRecommend() {
        // The flag key is per user, so switching accounts loads a fresh list. For example, user id
        // "u1" gives the key "ContactRecommendDataInited_u1".
        String recommendInitedKey = "ContactRecommendDataInited_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        SharedPreferences contactSharedPreferences = ContactHelper.getContactFirstSharedPreferences(CMBaseApplication.Instance);
        boolean inited = contactSharedPreferences.getBoolean(recommendInitedKey, false);
        // When the flag is already true the method returns true at once, with no network or
        // database work.
        if(!inited) {
            try {
                LogPrint.error(CONTACT_SYNC_TAG, "RECOMMEND");
                long beginTime = System.currentTimeMillis();
                LogPrint.error(CONTACT_SYNC_TAG, "HTTP_BEGIN:" + System.currentTimeMillis());
                String url = "odata/$query?q=getRecommendMarkedUsers&$inlinecount=allpages&x$verbose=1";
                // A response without a "results" array makes getJSONArray throw; the outer catch
                // turns that into false before anything is deleted.
                JSONObject response = HttpRequestClient.doRequest(url);
                JSONArray userListDataJsonArray =  response.getJSONArray("results");
                long endTime = System.currentTimeMillis();
                LogPrint.error(CONTACT_SYNC_TAG, "HTTP_END:" + System.currentTimeMillis());
                LogPrint.error(CONTACT_SYNC_TAG, "HTTP_TIME:" + (endTime - beginTime));
                // The old rows are deleted before the transaction starts, so after a successful
                // run the table holds exactly the server list rather than old and new rows
                // together.
                new Delete().from(ContactRecommendModel.class).execute();
                try {
                    beginTime = System.currentTimeMillis();
                    LogPrint.error(CONTACT_SYNC_TAG, "DB_BEGIN:" + System.currentTimeMillis());
                    // Wrapping the per-row saves in one transaction makes the insert a single
                    // database commit instead of one per row.
                    ActiveAndroid.beginTransaction();
                    int length = userListDataJsonArray.length();
                    for(int i = 0; i < length; i++) {
                        JSONObject userInfoJson = userListDataJsonArray.getJSONObject(i);
                        ContactRecommendModel contactRecommendModel = new ContactRecommendModel();
                        contactRecommendModel.loadFromJSONObject(userInfoJson);
                        contactRecommendModel.save();
                    }
                    // The transaction is marked successful only after every row has been saved. An
                    // exception in the loop skips this line, and the finally block then ends the
                    // transaction unmarked.
                    ActiveAndroid.setTransactionSuccessful();
                    endTime = System.currentTimeMillis();
                    LogPrint.error(CONTACT_SYNC_TAG, "DB_END:" + System.currentTimeMillis());
                    LogPrint.error(CONTACT_SYNC_TAG, "DB_TIME:" + (endTime - beginTime));
                    // The flag is written only after all rows are saved. commit() writes
                    // synchronously, so the flag is on disk before the method returns true.
                    SharedPreferences.Editor editor = contactSharedPreferences.edit();
                    editor.putBoolean(recommendInitedKey, true);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    ActiveAndroid.endTransaction();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasBaseData(String userId) {
        return baseDataSharedPreferences.getBoolean(userId, false);
    }
    @Override
    public void resetHasBaseDataFlag(String userId) {
        baseDataSharedPreferences.edit().putBoolean(userId, false).commit();
    }

    /**
     * A second test that looks at the user's database file rather than the preferences flag. It
     * returns true only when the file for this user and database type exists and its Organization
     * table has at least one row. When the file is missing it returns false without opening the
     * file.
     */
    protected boolean hasBaseData(String userId, SQLiteDatabaseType sqLiteDatabaseType) {
        String dbName = SQLiteDatabaseCompat.getDbNameByType(userId, sqLiteDatabaseType);
        File dbFile = BaseApplication.Instance.getDatabasePath(dbName);
        if(dbFile.exists()) {
            DatabaseHelper databaseHelper = new DatabaseHelper(BaseApplication.Instance, sqLiteDatabaseType, dbName);
            // count(*) always yields exactly one row, so moveToFirst followed by getInt(0) is
            // valid even when the table is empty, in which case the count is 0 and the result is
            // false.
            Cursor cr = databaseHelper.getWritableDatabase().rawQuery("select count(*) from Organization", null);
            cr.moveToFirst();
            int count = cr.getInt(0);
            cr.close();
            // Both the cursor and the helper are closed before returning, so the check leaves no
            // open database behind.
            databaseHelper.close();
            return count > 0;
        }
        return false;
    }

    /**
     * A static lock, so every ContactApi instance shares it. Two full syncs can never interleave,
     * and a second caller waits until the first one finishes or throws.
     */
    public static final Object SYNC_LOCK = new Object();
    @Override
    public void syncData() throws Throwable {
        syncData(null);
    }
    @Override
    public void syncData(Method.Action1<String> listener) throws Throwable {
        DataSyncListener dataSyncListener = new DataSyncListener(listener);
        synchronized (SYNC_LOCK) {
            IAuthApi authApi = ModuleApiManager.getAuthApi();
            // With no login info there is nothing to sync for, so the method stops with a
            // CustomException before touching any data.
            if(authApi.getLoginInfo() == null) {
                throw new CustomException("cancel login!");
            }
            // The user id is captured once here. Later checks compare against it to detect a
            // logout, or a switch to another account, while the sync was running.
            String userId = authApi.getLoginInfo().getUserId();
            if(authApi.getLoginInfo().getUserId() == null) {
                throw new CustomException("cancel login!");
            }
            // Cached robot avatars are cleared before the sync, so robot avatars shown afterwards
            // are loaded again.
            ContactClearCacheFile.clearRobotsAvatar();

            ModuleApiManager.getFaceVerifyApi().getServerConfig();
            ModuleApiManager.getMicroblogApi().syncBlogLabels(true);
            ModuleApiManager.getDisk2Api().updateConfig();
            // The five contact stages run in this order and share dataSyncListener, so the caller
            // receives their progress text one after another. Organization, account and
            // friend-company sync run with the storage lock set to true.
            ContactUserSync.syncUserData(dataSyncListener);
            ContactGroupSync.syncGroupData(dataSyncListener);
            ContactOrganizationSync.syncOrganizationData(true, dataSyncListener);
            ContactAccountSync.syncAccountData(true, dataSyncListener);
            ContactFriendCompanySync.syncFriendCompanyData(true, dataSyncListener);
            // After the long contact stages, the method aborts if the user logged out or a
            // different user id is now logged in. The same test repeats after each later stage, so
            // nothing more is synced, and no flag is written, for a session that has ended.
            if(!authApi.isLogin() || !authApi.getLoginInfo().getUserId().equals(userId)) {
                throw new CustomException("login cancel");
            }

            ModuleApiManager.getDiscoveryApi().syncService();
            if(!authApi.isLogin() || !authApi.getLoginInfo().getUserId().equals(userId)) {
                throw new CustomException("login cancel");
            }
            ContactFieldsSync.syncFieldsData(true);
            // whose phone and mail the user's cards show (ContactsPermissionUtil reads it), fetched once with the base
            // data; as on the home page that fetched it before, a failure leaves the cards without them
            try {
                ContactPermissionAction.getInstance().getContactPermission(BaseApplication.Instance);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if(!authApi.isLogin() || !authApi.getLoginInfo().getUserId().equals(userId)) {
                throw new CustomException("login cancel");
            }
            ModuleApiManager.getMsgCenterApi().syncData();
            if(!authApi.isLogin() || !authApi.getLoginInfo().getUserId().equals(userId)) {
                throw new CustomException("login cancel");
            }
            // The flag is written only when every stage and every login re-check has passed.
            // Because of the check just above, the key is the same user id captured at the start.
            baseDataSharedPreferences.edit().putBoolean(authApi.getLoginInfo().getUserId(), true).commit();
        }
    }
    @Override
    public void syncUserData() throws Throwable {
        ContactUserSync.syncUserData(null);
    }
    @Override
    public void syncGroupData(boolean storageLock) throws Throwable {
        ContactGroupSync.syncGroupData(storageLock, new DataSyncListener());
    }
    @Override
    public void syncOrganizationData(boolean storageLock) throws Throwable {
        ContactOrganizationSync.syncOrganizationData(storageLock, null);
    }
    @Override
    public void syncAccountData(boolean storageLock) throws Throwable {
        ContactAccountSync.syncAccountData(storageLock, new DataSyncListener());
    }
    @Override
    public void syncFriendCompanyData(boolean storageLock) throws Throwable {
        ContactFriendCompanySync.syncFriendCompanyData(storageLock, null);
    }
    @Override
    public DAccountModel syncAccountData(String accountId) throws Exception {
        return ContactAccountSync.syncAccountData(accountId);
    }
    @Override
    public void syncGroupData(String groupId) throws Throwable {
        ContactGroupSync.syncGroupData(groupId);
    }
    @Override
    public void syncFieldsData(boolean storageLock) throws Throwable {
        ContactFieldsSync.syncFieldsData(storageLock);
    }
    @Override
    public void removeImageCache(int type, String id) {
        ContactAvatarManager.getInstance().remove(type, id);
    }
    @Override
    public void setUserPhoto(ImageView iv, String userId, int size) {
        ContactHelper.setUserPhoto(iv, userId, size);
    }
    @Override
    public void setUserPhoto(ImageView iv, String userId) {
        ContactHelper.setUserPhoto(iv, userId);
    }
    @Override
    public void setUserPhoto(ImageView iv, DUserModel userModel) {
        ContactHelper.setUserPhoto(iv, userModel);
    }
    @Override
    public void setGroupPhoto(ImageView iv, String id) {
        ContactHelper.setGroupPhoto(iv, id);
    }
    @Override
    public void setGroupPhoto(ImageView iv, DGroupModel groupModel) {
        ContactHelper.setGroupPhoto(iv, groupModel);
    }

    @Override
    public void setOrganizationPhoto(ImageView iv, String id) {
        ContactHelper.setOrganizationPhoto(iv, id);
    }

    @Override
    public void setOrganizationPhoto(ImageView iv, DOrganizationModel dOrganizationModel) {
        ContactHelper.setOrganizationPhoto(iv, dOrganizationModel);
    }

    @Override
    public void setAccountPhoto(ImageView iv, String id) {
        ContactHelper.setAccountPhoto(iv, id);
    }

    @Override
    public void setAccountPhoto(ImageView iv, DAccountModel model) {
        ContactHelper.setAccountPhoto(iv, model);
    }

    @Override
    public void startContactMainActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactMainFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void startContactUserCardActivity(Context context, String userId) {
        startContactUserCardActivity(context, userId, true);
    }
    @Override
    public void startContactUserCardActivity(Context context, String userId, boolean isShowChatButton) {
        Intent intent = getContactUserCardIntent(context, userId, isShowChatButton);
        context.startActivity(intent);
    }
    @Override
    public Intent getContactUserCardIntent(Context context, String userId, boolean isShowChatButton) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactUserCardFragment.class);
        intent.putExtra("userId", userId);
        intent.putExtra("isShowChatButton", isShowChatButton);
        return intent;
    }
    @Override
    public void startContactGroupCardActivity(Context context, String groupId) {
        startContactGroupCardActivity(context, groupId, true);
    }
    @Override
    public void startContactGroupCardActivity(Context context, String groupId, boolean isShowChatButton) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactGroupCardFragment.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isShowChatButton", isShowChatButton);
        context.startActivity(intent);
    }
    @Override
    public Intent makeContactGroupCardActivity(Context context, String groupId, boolean isShowChatButton) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactGroupCardFragment.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isShowChatButton", isShowChatButton);
        return intent;
    }
    @Override
    public Intent makeContactGroupListIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, ContactGroupMainFragment.class);
    }
    @Override
    public void startFriendUsersActivity(Context context, String title) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactFriendUsersFragment.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    @Override
    public void startContactInviteActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactInviteFragment.class);
        context.startActivity(intent);
    }

    @Override
    public Intent makeContactCompanyGroupListIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, ContactCompanyGroupFragment.class);
    }

    @Override
    public void startContactGroupJoinActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactGroupJoinFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void joinGroup(Context context, String sCode, String groupId) {
        ContactGroupHelper.joinGroup(context, groupId, null, null);
    }

    @Override
    public Intent makeContactOrganizationListIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, ContactOrganizationMainFragment.class);
    }
    @Override
    public void startContactOrganizationCardActivity(Context context, String orgId) {
        startContactOrganizationCardActivity(context, orgId, true);
    }
    @Override
    public void startContactOrganizationCardActivity(Context context, String orgId, boolean isShowChatButton) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactOrganizationCardFragment.class);
        intent.putExtra("orgId", orgId);
        intent.putExtra("isShowChatButton", isShowChatButton);
        context.startActivity(intent);
    }
    @Override
    public void startContactAccountListActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactAccountMainFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void startContactGroupRobotsCardActivity(Context context, String talkWithName, String talkWithId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactGroupRobotsCardFragment.class);
        intent.putExtra("talk_with_name", talkWithName);
        intent.putExtra("talk_with_id", talkWithId);
        context.startActivity(intent);
    }

    @Override
    public void startContactAccountCardActivity(Context context, String accountId) {
        startContactAccountCardActivity(context, accountId, true);
    }

    @Override
    public void startContactAccountCardActivity(Context context, String accountId, boolean isShowChatButton) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactAccountCardFragment.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("isShowChatButton", isShowChatButton);
        context.startActivity(intent);
    }

    @Override
    public void startContactAccountCardActivityByCode(Context context, String code) {
        startContactAccountCardActivityByCode(context, code, true);
    }

    @Override
    public void startContactAccountCardActivityByCode(Context context, String code, boolean isShowChatButton) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactAccountCardFragment.class);
        intent.putExtra("code", code);
        intent.putExtra("isShowChatButton", isShowChatButton);
        context.startActivity(intent);
    }

    @Override
    public void startContactAccountAddActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context,
                ContactAccountAttentFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void intoMain(BaseActivity activity) {
        new ContactRecommendDialog(activity).run();
    }

    @Override
    public void startChatActivity(BaseActivity activity) {
        Intent intent = ResizeNormalFragmentActivity.makeIntent(activity, ContactStartChatFragment.class);
        intent.putExtra("searchScope", 1);
        activity.startActivity(intent);
    }

    @Override
    public void makeCreateGroupIntent(Context context, Properties prop, Method.Action1<Intent> success) {
        ContactGroupHelper.makeCreateGroupIntent(context, prop, success);
    }

    @Override
    public void createGroup(Context context, boolean isThirdGroup, Properties prop, Method.Action1<JSONObject> success) {
        ContactGroupHelper.createGroup(context, isThirdGroup, prop, success);
    }


    @Override
    public boolean postUser(DUserModel dUserModel, JSONObject extendChangedData) {
        try {
            ContactHelper.postUser(dUserModel, extendChangedData);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void initSettings(DUserModel dUserModel, String linkSettings) {
        try {
            ContactHelper.initSettings(dUserModel, linkSettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void startContact2SingleSelectorActivity(final Activity activity, final int requestCode,
                                                    final String title, final int dataType,
                                                    final OnSingleSelectedListener onSelectedListener) {
        startContact2SingleSelectorActivity(activity, requestCode, title, dataType, onSelectedListener, null, null, null, null);
    }


    @Override
    public void startContact2SingleSelectorActivity(Activity activity, int requestCode, String title, int dataType,
                                                    final OnSingleSelectedListener onSelectedListener,
                                                    ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList,
                                                    ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList) {
        Intent intent = makeContact2SingleSelectorIntent(activity, title, dataType, onSelectedListener, userIgnoreList, groupIgnoreList, organizationIgnoreList, accountIgnoreList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Intent makeContact2SingleSelectorIntent(Context context, String title, int dataType, OnSingleSelectedListener onSelectedListener, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList) {
        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(title);
        paramContext.setDataType(dataType);
        paramContext.setUserIgnoreList(userIgnoreList);
        paramContext.setGroupIgnoreList(groupIgnoreList);
        paramContext.setOrganizationIgnoreList(organizationIgnoreList);
        paramContext.setAccountIgnoreList(accountIgnoreList);

        return makeContact2SingleSelectorIntent(context, paramContext, onSelectedListener);
    }

    @Override
    public Intent makeContact2SingleSelectorIntent(Context context, SelectorParamContext paramContext, OnSingleSelectedListener onSelectedListener) {
        ContactSelectorFragment.onSelectedListenerStack.add(onSelectedListener);
        Intent intent = makeContact2SelectorIntent(context, paramContext);
        intent.putExtra("isMulitSelectMode", false);
        return intent;
    }

    @Override
    public Intent makeContactGroupUserSingleSelectorIntent(Context context, String groupId, SelectorParamContext paramContext, OnSingleSelectedListener onSelectedListener) {
        CSGroupUserActivity.onSelectedListenerStack.add(onSelectedListener);
        Intent intent = new Intent(context, CSGroupUserActivity.class);
        intent.putExtra("title", paramContext.getTitle());
        intent.putExtra("groupId", groupId);
        intent.putStringArrayListExtra("userIgnoreList", paramContext.getUserIgnoreList());
        intent.putStringArrayListExtra("userFixSelectedList", paramContext.getUserFixSelectedList());
        intent.putExtra("isMulitSelectMode", false);
        return intent;
    }

    @Override
    public Intent makeContactGroupUserMulitSelectorIntent(Context context, String groupId, SelectorParamContext paramContext, OnMulitSelectedListener onSelectedListener) {
        CSGroupUserActivity.onSelectedListenerStack.add(onSelectedListener);
        Intent intent = new Intent(context, CSGroupUserActivity.class);
        intent.putExtra("title", paramContext.getTitle());
        intent.putExtra("groupId", groupId);
        intent.putExtra("onlySelfEnterpriseUser", paramContext.isOnlySelfEnterpriseUser());
        intent.putStringArrayListExtra("userIgnoreList", paramContext.getUserIgnoreList());
        intent.putStringArrayListExtra("userFixSelectedList", paramContext.getUserFixSelectedList());
        intent.putExtra("selectedList", paramContext.getSelectedList());
        intent.putExtra("isMulitSelectMode", true);
        return intent;
    }

    @Override
    public Intent makeContactOrganUserSingleSelectorIntent(Context context, String orgId, SelectorParamContext paramContext, OnSingleSelectedListener onSelectedListener) {
        ContactSelectorOrganUserFragment.onSelectedListenerStack.add(onSelectedListener);
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactSelectorOrganUserFragment.class);
        intent.putExtra("title", paramContext.getTitle());
        intent.putExtra("orgId", orgId);
        intent.putStringArrayListExtra("userIgnoreList", paramContext.getUserIgnoreList());
        intent.putStringArrayListExtra("userFixSelectedList", paramContext.getUserFixSelectedList());
        intent.putExtra("isMulitSelectMode", false);
        return intent;
    }

    @Override
    public Intent makeContactOrganUserMulitSelectorIntent(Context context, String orgId, SelectorParamContext paramContext, OnMulitSelectedListener onSelectedListener) {
        ContactSelectorOrganUserFragment.onSelectedListenerStack.add(onSelectedListener);
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactSelectorOrganUserFragment.class);
        intent.putExtra("title", paramContext.getTitle());
        intent.putExtra("orgId", orgId);
        intent.putStringArrayListExtra("userIgnoreList", paramContext.getUserIgnoreList());
        intent.putStringArrayListExtra("userFixSelectedList", paramContext.getUserFixSelectedList());
        intent.putExtra("isMulitSelectMode", true);
        return intent;
    }

    @Override
    public void startContact2MulitSelectorActivity(final Activity activity, final int requestCode,
                                                   final String title, final int dataType,
                                                   final OnMulitSelectedListener onSelectedListener) {
        startContact2MulitSelectorActivity(activity, requestCode, title, dataType, onSelectedListener,
                null, null, null, null, null, null, null, null);
    }
    @Override
    public void startContact2MulitSelectorActivity(Activity activity, int requestCode,
                                                   String title, int dataType,
                                                   OnMulitSelectedListener onSelectedListener,
                                                   ArrayList<String> userSelectedList, ArrayList<String> groupSelectedList,
                                                   ArrayList<String> organizationSelectedList, ArrayList<String> accountSelectedList,
                                                   ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList,
                                                   ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList) {
        Intent intent = makeContact2MulitSelectorIntent(activity, title, dataType,
                onSelectedListener, userSelectedList, groupSelectedList, organizationSelectedList,
                accountSelectedList, userIgnoreList, groupIgnoreList, organizationIgnoreList, accountIgnoreList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, String title, int dataType, OnMulitSelectedListener onSelectedListener, ArrayList<String> userSelectedList, ArrayList<String> groupSelectedList, ArrayList<String> organizationSelectedList, ArrayList<String> accountSelectedList, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList) {

        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(title);
        paramContext.setDataType(dataType);

        paramContext.setUserSelectedList(userSelectedList);
        paramContext.setGroupSelectedList(groupSelectedList);
        paramContext.setOrganizationSelectedList(organizationSelectedList);
        paramContext.setAccountSelectedList(accountSelectedList);

        paramContext.setUserIgnoreList(userIgnoreList);
        paramContext.setGroupIgnoreList(groupIgnoreList);
        paramContext.setOrganizationIgnoreList(organizationIgnoreList);
        paramContext.setAccountIgnoreList(accountIgnoreList);

        return makeContact2MulitSelectorIntent(context, paramContext, onSelectedListener);
    }

    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, String title, int dataType) {
        SelectorParamContext spc = new SelectorParamContext();
        spc.dataType = dataType;
        spc.title = title;
        return makeContact2MulitSelectorIntent(context, spc, null);
    }

    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, IContactApi.SelectorParamContext paramContext, OnMulitSelectedListener onSelectedListener) {
        ContactSelectorFragment.onSelectedListenerStack.add(onSelectedListener);
        Intent intent = makeContact2SelectorIntent(context, paramContext);
        intent.putExtra("isMulitSelectMode", true);
        return intent;
    }

    /**
     * Copies every selector option from paramContext into extras for ContactSelectorActivity. It
     * does not set "isMulitSelectMode"; each caller adds that after this returns.
     */
    protected Intent makeContact2SelectorIntent(Context context, SelectorParamContext paramContext) {
        Intent intent = new Intent(context, ContactSelectorActivity.class);
        intent.putExtra("title", paramContext.getTitle());
        intent.putExtra("dataType", paramContext.getDataType());
        intent.putExtra("hasSelfEnterprise", paramContext.isHasSelfEnterprise());
        intent.putExtra("onlySelfEnterpriseUser", paramContext.isOnlySelfEnterpriseUser());
        intent.putExtra("isShowDisableUser", paramContext.isShowDisableUser());
        intent.putExtra("hasLatelyChatConversation", paramContext.isHasLatelyChatConversation());
        intent.putExtra("onlyAtProjectMembers", paramContext.isOnlyAtProjectMembers());
        intent.putExtra("idForAtProjectMembers", paramContext.getIdForAtProjectMembers());
        intent.putExtra("intent_label_select_flag", paramContext.isHasLabelSelect());
        intent.putExtra("onlyChatEnable", paramContext.isOnlyChatEnable());
        intent.putExtra("checkVisible", paramContext.isCheckVisible());
        // -1 means no search scope was set
        if (paramContext.getSearchScope() != -1)
            intent.putExtra("searchScope", paramContext.getSearchScope());
        intent.putExtra("isAllowEmpty", paramContext.isAllowEmpty());
        intent.putExtra("jumpToOrgId", paramContext.getJumpToOrgId());
        intent.putExtra("userInList", paramContext.getUserInList());
        intent.putExtra("groupInList", paramContext.getGroupInList());
        intent.putExtra("organizationInList", paramContext.getOrganizationInList());
        intent.putExtra("accountInList", paramContext.getAccountInList());
        intent.putExtra("userIgnoreList", paramContext.getUserIgnoreList());
        intent.putExtra("groupIgnoreList", paramContext.getGroupIgnoreList());
        intent.putExtra("organizationIgnoreList", paramContext.getOrganizationIgnoreList());
        intent.putExtra("accountIgnoreList", paramContext.getAccountIgnoreList());
        intent.putExtra("selectedList", paramContext.getSelectedList());
        // The head items are copied into a new ArrayList before being stored, so the extra is
        // always an ArrayList whatever collection the getter returns. The null check is needed
        // because new ArrayList<>(null) throws a NullPointerException.
        if (paramContext.getExtraHeadItems() != null)
            intent.putExtra("extraHeadItems", new ArrayList<>(paramContext.getExtraHeadItems()));
        intent.putExtra("userFixSelectedList", paramContext.getUserFixSelectedList());
        intent.putExtra("groupFixSelectedList", paramContext.getGroupFixSelectedList());
        intent.putExtra("organizationFixSelectedList", paramContext.getOrganizationFixSelectedList());
        intent.putExtra("accountFixSelectedList", paramContext.getAccountFixSelectedList());
        intent.putExtra("ignoreFileTransfer", paramContext.isIgnoreFileTransfer());
        return intent;
    }

    @Override
    public void startBulletinListActivity(Context context, String groupId) {
        DGroupModel groupModel = DGroupModel.getById(groupId);
        if (groupModel == null){
            Toast.makeText(context, UITools.getLocaleTextResource(R.string.group_not_exist), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = NormalFragmentActivity.makeIntent(context, GroupBulletinListFragment.class);
            intent.putExtra("groupId", groupId);
            context.startActivity(intent);
        }
    }

    @Override
    public Intent makeBulletinDetailActivityIntent(Context context, String bulletinId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, GroupBulletinDetailFragment.class);
        intent.putExtra("bulletinId", bulletinId);
        return intent;
    }

    @Override
    public Intent makeOrgBulletinDetailActivityIntent(Context context, String bulletinId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, OrgBulletinDetailFragment.class);
        intent.putExtra("bulletinId", bulletinId);
        return intent;
    }

    @Override
    public void startBulletinDetailActivity(Context context, String bulletinId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, GroupBulletinDetailFragment.class);
        intent.putExtra("bulletinId", bulletinId);
        context.startActivity(intent);
    }

    @Override
    public void startBulletinSendActivity(Context context, String groupId, BulletinModel bulletinModel) {
        Intent intent = NormalFragmentActivity.makeIntent(context, GroupBulletinSendFragment.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("model", bulletinModel);
        context.startActivity(intent);
    }

    @Override
    public View getUserListItemView(Context context, View base, String userId) {
        DUserModel dUserModel = DUserModel.getUserById(userId);
        return UserListItemView.getView(context, base, dUserModel);
    }

    @Override
    public Intent makeBulletinVoiceActivityIntent(Context context, String accountId, int defaultReceiveScope) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinVoiceEditFragment.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("defaultReceiveScope", defaultReceiveScope);
        return intent;
    }

    @Override
    public Intent makeBulletinEditActivityIntent(Context context, String accountId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinTextEditFragment.class);
        intent.putExtra("accountId", accountId);
        return  intent;
    }

    @Override
    public Intent makeBulletinPicActivityIntent(Context context, String accountId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinPictureEditFragment.class);
        intent.putExtra("accountId", accountId);
        return  intent;
    }

    @Override
    public Intent makeBulletinSelectorActivityIntent(Context context, String accountId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinSelectorFragment.class);
        intent.putExtra("accountId", accountId);
        return  intent;
    }

    @Override
    public Observable<DUserModel> rxGetUserById(String userId) {
        return ContactHelper.rxGetUserById(userId);
    }

    @Override
    public Observable<DUserModel> getUserByIdRemote(String userId) {
        return ContactService.getUserById(userId);
    }

    @Override
    public void setAvatar(ImageView imageView, int talkWithType, String talkWithId, String talkWithName) {
        ContactAvatarManager.getInstance().setAvatar(imageView, talkWithType, talkWithId, talkWithName, 150, 150);
    }

    @Override
    public void setAvatar(ImageView imageView, int talkWithType, String talkWithId, String talkWithName, int width, int height) {
        ContactAvatarManager.getInstance().setAvatar(imageView, talkWithType, talkWithId, talkWithName, width, height);
    }

    @Override
    public void setSelfAvatar(ImageView imageView) {
        DUserModel dUserModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        setAvatar(imageView, 1, dUserModel.getUserId(), dUserModel.getName());
    }



    @Override
    public void startAddFriend(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactStartAddFriendFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void startFriendApplyList(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactApplyFriendListFragment.class);
        context.startActivity(intent);
    }

    @Override
    public Intent makeCreateOrJoinCompanyFragmentIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, CreateOrJoinCompanyFragment.class);
    }

    @Override
    public Intent makeEnterpriseInviteFragmentIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, EnterpriseInviteFragment.class);
    }

    @Override
    public String getAvatarUrl(int talkWithType, String talkWithId, int width, int height) {
        return ContactAvatarManager.packRequestUrl(talkWithType, talkWithId, width, height);
    }

    @Override
    public Intent makeGroupInviteFragmentIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, ContactGroupInviteListFragment.class);
    }

    @Override
    public JSONObject updateGroup(String groupId, List<String> addUsers, List<String> removeUsers) throws Throwable{
        if (TextUtils.isEmpty(groupId)){
            throw new CustomException("groupId required");
        }

        DGroupModel groupModel = DGroupModel.getById(groupId);
        if (groupModel == null) {
            throw new CustomException(UITools.getLocaleTextResource(R.string.group_not_exist));
        }

        JSONObject jsonObject = ContactBusiness.updateGroup(groupModel, addUsers, removeUsers);
        ModuleApiManager.getContactApi().syncGroupData(true);
        Model.notifyDChange(DGroupModel.class);
        Model.notifyDChange(DGroupUserRelationModel.class);
        return jsonObject;
    }

    @Override
    public JSONObject joinGroup(String groupId, List<String> addUsers) throws Throwable {
        JSONObject result = ContactBusiness.joinGroup(groupId, addUsers);
        ModuleApiManager.getContactApi().syncGroupData(true);
        Model.notifyDChange(DGroupModel.class);
        Model.notifyDChange(DGroupUserRelationModel.class);
        return result;
    }

    @Override
    public DEnterpriseModel getSelfEnterpriseSync(String eCode) throws Throwable {
        DEnterpriseModel enterpriseModel = ContactEnterpriseSync.getSelfEnterpriseSync(eCode);
        if (enterpriseModel != null) {
            DEnterpriseModel oldEModel = DEnterpriseModel.getEnterpriseByECode(eCode);
            if (oldEModel != null) {
                String oldIndiviConfig = oldEModel.getIndiviConfig();
                String newIndiviConfig = enterpriseModel.getIndiviConfig();
                // The reload flags are set only when StringUtil.isEqualsNoCaseEmptyOrNull does not
                // treat the old and new config strings as equal.
                if (!StringUtil.isEqualsNoCaseEmptyOrNull(oldIndiviConfig, newIndiviConfig)) {
                    // While the current activity is the sync-data screen, the reload flags are
                    // left untouched.
                    if (!ModuleApiManager.getAuthApi().isSyncDataActivity(CMBaseActivity.currentActivity)) {
                        ATCompileUtil.RELOAD_CONFIG = true;
                        SharedPrefManager.getInstance(BaseApplication.Instance).setEnterpriseUIHasChange(BaseApplication.Instance, true, ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                    }
                }
                // The old row is deleted before the new model is saved, so only the fresh server
                // copy remains for this eCode.
                oldEModel.delete();
            }
            // The requested eCode is stamped on the new model before saving, so
            // getEnterpriseByECode(eCode) finds this row next time.
            enterpriseModel.setECode(eCode);
            enterpriseModel.save();

            // A bulk update sets eName on every DUserModel with this eCode. It is skipped when
            // either the code or the new name is empty, so an empty name never overwrites existing
            // ones.
            if (!TextUtils.isEmpty(eCode) && !TextUtils.isEmpty(enterpriseModel.getName())) {
                new Update<DUserModel>(DUserModel.class)
                        .set(DUserModel_Table.eName.eq(enterpriseModel.getName()))
                        .where(DUserModel_Table.eCode.eq(eCode))
                        .execute();
            }

            EnterpriseUtil.reloadDiskUrl();

        }
        return enterpriseModel;
    }

    @Override
    public DEnterpriseModel getEnterpriseByCode(String eCode) throws Exception {
        return ContactEnterpriseSync.getSelfEnterpriseSync(eCode);
    }


    @Override
    public void goOnlineServicerChat(final Context context) {
        if (!NetworkUtil.networkIsAvailable(context)) {
            BaseApplication.Instance.postToast(NetworkUtil.NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT);
            return;
        } else {
            // A one-element array lets the anonymous callbacks assign and later read the dialog
            // instance.
            final ProgressDialog[] progressDialogs = new ProgressDialog[1];
            ContactService.Instance.getServicer()
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            progressDialogs[0] = new ProgressDialog(context);
                            progressDialogs[0].setCancelable(false);
                            progressDialogs[0].setMessage(UITools.getLocaleTextResource(R.string.please_wait));
                            progressDialogs[0].show();
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataResult<Object>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(final DataResult<Object> objectDataResult) {
                            LogPrint.debug("getServicer", objectDataResult);
                            // On success with a dialog, the dialog shows the being_jump text and
                            // runs the action that parses the result as JSON and opens the chat.
                            if (objectDataResult.isS() && progressDialogs[0] != null) {
                                progressDialogs[0].success(UITools.getLocaleTextResource(R.string.being_jump), new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(objectDataResult.getR().toString());
                                            String id = JsonUtil.getString(jsonObject, "id");
                                            String name = JsonUtil.getString(jsonObject, "name");
                                            // The context is cast to Activity. A non-Activity
                                            // context throws a ClassCastException, which the catch
                                            // prints, so no chat opens.
                                            ModuleApiManager.getMsgCenterApi().goToActivityChat((Activity) context,
                                                    null,
                                                    id,
                                                    name,
                                                    1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return;
                            }

                            // On a server failure with a dialog, the dialog shows the message
                            // returned by getM().
                            if ((!objectDataResult.isS() && progressDialogs[0] != null)) {
                                progressDialogs[0].error(objectDataResult.getM(), null);
                                return;
                            }
                            // When there is no dialog but the result succeeded, the chat opens
                            // directly with the same parsing as the dialog path.
                            if (objectDataResult.isS()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(objectDataResult.getR().toString());
                                    String id = JsonUtil.getString(jsonObject, "id");
                                    String name = JsonUtil.getString(jsonObject, "name");
                                    ModuleApiManager.getMsgCenterApi().goToActivityChat((Activity) context,
                                            null,
                                            id,
                                            name,
                                            1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A TimeoutException shows the network-not-available text; any other
                            // error shows get_online_service_msg_fail.
                            if (e instanceof TimeoutException && progressDialogs[0] != null) {
                                progressDialogs[0].error(NetworkUtil.NOT_AVAILABLE_MESSAGE, null);
                                return;
                            }
                            progressDialogs[0].error(UITools.getLocaleTextResource(R.string.get_online_service_msg_fail), null);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void getUsersByIds(List<String> ids, Method.Action1<List<DUserModel>> success, Method.Action1<String> error) {
        ContactServiceApi.getUsersByIds(ids, success, error);
    }

    @Override
    public List<DUserModel> getUsersByIds(List<String> ids) throws Throwable {
        return RxHelper.getNextFirstResult(ContactService.getUsersByIds(ids));
    }

    @Override
    public List<DUserModel> getUsersByIdsCacheFirst(List<String> ids) throws Throwable {
        List<DUserModel> userModels = new ArrayList<>();
        List<String> nocached = new ArrayList<>();
        for (String id : ids) {
            DUserModel userModel = DUserModel.getUserById(id);
            if (userModel == null)
                nocached.add(id);
            else
                userModels.add(userModel);
        }
        // only the users missing from the local cache are requested from the server
        if (!nocached.isEmpty()) {
            List<DUserModel> getFromServer = RxHelper.getNextFirstResult(ContactService.getUsersByIds(nocached));
            userModels.addAll(getFromServer);
        }
        return userModels;
    }

    /**
     * Static flag that stops a second login-mark request while one is still in flight; it is
     * shared by every instance.
     */
    static boolean isUserLoginMarkSending = false;
    @Override
    public void userLoginMark() {
        if (isUserLoginMarkSending) return;
        if (!ModuleApiManager.getAuthApi().isLogin()) return;
        final SharedPreferences userLoginMarkSp
                = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getUserId() + "user_login_mark_sp_name",
                Context.MODE_PRIVATE);
        String userLoginMarkDate = userLoginMarkSp.getString("user_login_mark_sp_key", null);
        // the login mark is sent at most once per day
        if (!TextUtils.isEmpty(userLoginMarkDate) && userLoginMarkDate.equals(DateUtil.dateToStr(new Date()))) {
            return;
        }
        try {
            // The flag is set before subscribing and cleared in onError, in onComplete, or in the
            // catch when subscribing itself throws, so one failed attempt cannot block later ones.
            isUserLoginMarkSending = true;
            ContactService.Instance.userLoginMark()
                    .subscribeOn(Schedulers.io()).subscribe(new Observer<DataResult<Object>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(DataResult<Object> objectDataResult) {
                    // Today's date is stored only on a successful result, so a failed or
                    // unsuccessful request lets the next call on the same day try again.
                    if (objectDataResult != null && objectDataResult.isS()) {
                        userLoginMarkSp.edit().putString("user_login_mark_sp_key", DateUtil.dateToStr(new Date()))
                                .commit();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    isUserLoginMarkSending = false;
                }

                @Override
                public void onComplete() {
                    isUserLoginMarkSending = false;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            isUserLoginMarkSending = false;
        }
    }

    @Override
    public Intent makeProjectMembersSelectorIntent(Context context, String projectId) {
        SelectorParamContext selectorParamContext = new SelectorParamContext();
        selectorParamContext.setTitle(UITools.getLocaleTextResource(R.string.choose_at_object));
        selectorParamContext.setDataType(1);
        selectorParamContext.setOnlyAtProjectMembers(true);
        selectorParamContext.setIdForAtProjectMembers(projectId);
        Intent intent = makeContact2SelectorIntent(context, selectorParamContext);
        intent.putExtra("isMulitSelectMode", true);
        return intent;
    }

    @Override
    public Intent makeUserSearchIntent(Context context, String nodeId, String searchValue) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactUserSearchFragment.class);
        intent.putExtra("nodeId", nodeId);
        intent.putExtra("searchValue", searchValue);
        return intent;
    }

    @Override
    public Intent makeEmailReceiverSelectIntent(Context context, SelectorParamContext paramContext) {
        return makeContact2MulitSelectorIntent(context, paramContext, new OnMulitSelectedListener(){
            @Override
            public boolean onSelected(Activity selectorActivity, MulitSelectedResultContext resultContext) {
                return super.onSelected(selectorActivity, resultContext);
            }

            @Override
            public boolean onSelectBefore(int selectedCount, Object selectedModel) {
                return super.onSelectBefore(selectedCount, selectedModel);
            }

            @Override
            public boolean canSelect(SelectorModel selectorModel) {
                Object raw = selectorModel.getRaw();
                if (!(raw instanceof DUserModel)) {
                    return false;
                }

                DUserModel userModel = (DUserModel)raw;

                return userModel != null && !TextUtils.isEmpty(userModel.getEmail())
                        && PatternUtil.EMAIL_PATTERN.matcher(userModel.getEmail()).matches();
            }

            @Override
            public boolean onBindViewHolder(SelectorModel selectorModel, View convertView) {
                super.onBindViewHolder(selectorModel, convertView);
                Object raw = selectorModel.getRaw();
                if (!(raw instanceof DUserModel)) {
                    return false;
                }
                DUserModel userModel = (DUserModel)raw;

                if (convertView instanceof UserSelectorListItemView) {
                    UserSelectorListItemView userSelectorListItemView = (UserSelectorListItemView) convertView;
                    CheckedTextView checkedTextView = userSelectorListItemView.checkedView;
                    // Every user row first gets the can-not-select background; the enabled state
                    // set below decides whether the checkbox can still be toggled.
                    checkedTextView.setBackgroundDrawable(checkedTextView.getResources().getDrawable(R.drawable.ic_selected_can_not_select_green));
                    if (userModel != null && !TextUtils.isEmpty(userModel.getEmail())
                            && PatternUtil.EMAIL_PATTERN.matcher(userModel.getEmail()).matches()) {
                        // The comment field of the model itself is overwritten with the address,
                        // or with has_not_email, and that text is then shown in the organization
                        // line.
                        userModel.setComment(userModel.getEmail());
                        checkedTextView.setEnabled(true);
                    } else {
                            userModel.setComment(UITools.getLocaleTextResource(R.string.has_not_email));
                            // A user without a valid address is shown checked but disabled, so the
                            // box cannot be changed.
                            checkedTextView.setChecked(true);
                            checkedTextView.setEnabled(false);
                    }

                    TextView textView = userSelectorListItemView.getOrgView();
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(userModel.getComment());
                    // The whole row's enabled state follows the checkbox, so tapping a user
                    // without an e-mail has no effect.
                    convertView.setEnabled(checkedTextView.isEnabled());
                }
                return true;
            }
        });
    }


    /**
     * Time of the last server refresh of the chat background. It is per instance and starts at 0,
     * so the first call with getFromServer always refreshes.
     */
    protected long lastChatBackgroundUpdateTime;
    @Override
    public void setChatBackground(final ImageView customChatBgView, final Context context, final int talkWithType, final String talkWithId, boolean getFromServer) {
        SetChatBackgroundHelper.setBackground(customChatBgView, context, talkWithType, talkWithId);
        // refresh from the server at most every five minutes
        if (getFromServer && System.currentTimeMillis() - lastChatBackgroundUpdateTime > 300000L) {
            lastChatBackgroundUpdateTime = System.currentTimeMillis();
            SetChatBackgroundHelper.updateBackground(customChatBgView, context, talkWithType, talkWithId);
        }
    }

    @Override
    public void startGroupSilentService(String groupId) {
        // A null groupId is ignored; otherwise GroupSilentService is started with the
        // silent-status-change action and the group id.
        if (groupId == null) {
            return;
        }
        Intent intent = new Intent(CMBaseApplication.Instance, GroupSilentService.class);
        intent.setAction(CommonStatic.ACTION_GROUP_SILENT_STATUS_CHANGE);
        intent.putExtra("groupId", groupId);
        CMBaseApplication.Instance.startService(intent);

    }

    @Override
    public Intent getGroupSilentService(Context context) {
        // The Intent targets GroupSilentService through the application context rather than the
        // context that was passed in.
        return new Intent(CMBaseApplication.Instance, GroupSilentService.class);
    }

    @Override
    public Observable<DGroupSilentModel> getCheckSilentObservable(final String groupId) {
        return GroupSilentService.getCheckSilentObservable(groupId);
    }

    @Override
    public Pair<Integer, Long> getUserCountInfo(String orgId) {
        int count = TotalCountView.getUserCount(orgId);
        long time = TotalCountView.getRequestUserCountTime(orgId);
        return new Pair<>(count, time);
    }

    @Override
    public void requestUserCount(final String orgId, Observer<Object> observer) {
        final Observer<Object> resultObserver = observer == null ? new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }: observer;
        Observable<Object> observerObservable
                = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    // The system config is synced first, and any exception from it is ignored so
                    // the count request still runs.
                    ModuleApiManager.getSettingApi().syncSystemConfigData();
                } catch (Exception e){}
                if (TextUtils.isEmpty(orgId)) {
                     // An exception thrown by either count request is passed by Observable.create
                     // to the observer's onError instead of reaching the caller.
                     TotalCountView.requestAllUserCountSync();
                } else {
                    TotalCountView.requestOrgUserCountSync(orgId);
                }
                emitter.onNext(0);
            }
        });
        observerObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
    }

    @Override
    public void startSettingPrivacy(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, SettingPrivacyFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void showUserCardView(Context context, DUserModel dUserModel) {
        try{
            UserCardView userCardView = new UserCardView(context);
            userCardView.setUserModel(dUserModel);
            userCardView.showWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Carries an optional progress callback through the sync stages. With the no-argument
     * constructor, or with a null action, onChanged does nothing, which is how syncGroupData and
     * syncAccountData silence progress text.
     */
    public static class DataSyncListener {
        protected Method.Action1<String> action;
        public DataSyncListener() {

        }
        public DataSyncListener(Method.Action1<String> action) {
            this.action = action;
        }
        public void onChanged(String text) {
            if(action == null) return;
            action.invoke(text);
        }
    }

    /**
     * A plain holder of user and organization fields with only an empty constructor; its fields
     * are protected, so only classes in this package and subclasses can set them.
     */
    protected static class ExportUserModel {
        protected String id;
        protected String name;
        protected String firstAlphabet;
        protected int sex;
        protected String telephone;
        protected String MoRenXingBiao;
        protected String email;
        protected String mobile;
        protected String description;
        protected Date lastUpdatedDate;
        protected Date birthday;
        protected String picture;
        protected String domain;
        protected String namePY;
        protected String namePinYin;
        protected String homeTelephone;
        protected String lastUpdatedBy;
        protected String password;
        protected String diskQuota;
        protected String appPassword;
        protected String sID;
        protected String sCode;
        protected String createdBy;
        protected String postDescription;
        protected int type;
        protected String userNum; // 用户工号
        protected int orderNo;
        protected int status;
        protected boolean isDeleted;
        protected String orgId; // 员工所属部门ID
        protected String orgName;
        protected String orgNamePY;
        protected String orgNamePinYin;
        protected Date createdDate;
        protected String loginId;
        protected int orgType;
        protected String mobile2;
        protected String mobile3;
        protected int rank;
        protected int secretLevel;
        protected String im;
        protected boolean isFriend;

        public ExportUserModel() {
        }
    }
}
