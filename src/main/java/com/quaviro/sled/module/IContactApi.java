package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The contact module: directory sync, avatars, cards, selectors, groups and bulletins. Implemented by ContactApi
 * and, while the module is absent, by EmptyContactApi.
 */
public interface IContactApi {
    /** Talk-with types of the selectable items. */
    int TYPE_USER = 1;
    int TYPE_GROUP = 2;
    int TYPE_ORGANIZATION = 4;
    int TYPE_ACCOUNT = 5;

    boolean hasBaseData(String userId);
    void resetHasBaseDataFlag(String userId);
    void syncData() throws Throwable;
    void syncData(Method.Action1<String> listener) throws Throwable;
    void syncUserData() throws Throwable;
    void syncGroupData(String groupId) throws Throwable;
    void syncGroupData(boolean usingStorageLock) throws Throwable;
    void syncOrganizationData(boolean usingStorageLock) throws Throwable;
    void syncAccountData(boolean usingStorageLock) throws Throwable;
    DAccountModel syncAccountData(String accountId) throws Exception;
    void syncFriendCompanyData(boolean usingStorageLock) throws Throwable;
    void syncFieldsData(boolean usingStorageLock) throws Throwable;
    void removeImageCache(int type, String path);
    void setUserPhoto(ImageView imageView, String userId);
    void setUserPhoto(ImageView imageView, String userId, int fillColor);
    void setUserPhoto(ImageView imageView, DUserModel userModel);
    void setGroupPhoto(ImageView imageView, String photoPath);
    void setGroupPhoto(ImageView imageView, DGroupModel group);
    void setOrganizationPhoto(ImageView imageView, String id);
    void setOrganizationPhoto(ImageView imageView, DOrganizationModel model);
    void setAccountPhoto(ImageView imageView, String id);
    void setAccountPhoto(ImageView imageView, DAccountModel model);
    void startContactUserCardActivity(Context context, String userId);
    void startContactUserCardActivity(Context context, String userId, boolean showChatButton);
    Intent getContactUserCardIntent(Context context, String userId, boolean showChatButton);
    void startContactGroupCardActivity(Context context, String groupId);
    void startContactGroupCardActivity(Context context, String groupId, boolean showChatButton);
    Intent makeContactGroupCardActivity(Context context, String groupId, boolean showChatButton);
    void startContactOrganizationCardActivity(Context context, String id);
    void startContactOrganizationCardActivity(Context context, String id, boolean showChatButton);
    void startContactAccountCardActivity(Context context, String id);
    void startContactAccountCardActivity(Context context, String id, boolean showChatButton);
    void joinGroup(Context context, String sCode, String groupId);
    void startContactAccountCardActivityByCode(Context context, String code);
    void startContactAccountCardActivityByCode(Context context, String code, boolean showServiceCountButton);
    void startContactAccountAddActivity(Context context);
    void intoMain(BaseActivity activity);
    void startChatActivity(BaseActivity activity);
    boolean postUser(DUserModel userModel, JSONObject ext);
    void startContact2SingleSelectorActivity(Activity context, int requestCode, String title, int dataType, OnSingleSelectedListener onSelectedListener);
    void startContact2SingleSelectorActivity(Activity context, int requestCode, String title, int dataType, OnSingleSelectedListener onSelectedListener, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> roleIgnoreList);
    Intent makeContact2SingleSelectorIntent(Context context, String title, int dataType, OnSingleSelectedListener onSelectedListener, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> roleIgnoreList);
    Intent makeContact2SingleSelectorIntent(Context context, SelectorParamContext selectParamContext, OnSingleSelectedListener onSelectedListener);
    Intent makeContactGroupUserSingleSelectorIntent(Context context, String groupId, SelectorParamContext selectParamContext, OnSingleSelectedListener onSelectedListener);
    Intent makeContactGroupUserMulitSelectorIntent(Context context, String groupId, SelectorParamContext selectParamContext, OnMulitSelectedListener onSelectedListener);
    Intent makeContactOrganUserSingleSelectorIntent(Context context, String orId, SelectorParamContext selectParamContext, OnSingleSelectedListener onSelectedListener);
    Intent makeContactOrganUserMulitSelectorIntent(Context context, String orgId, SelectorParamContext selectParamContext, OnMulitSelectedListener onSelectedListener);
    void startContact2MulitSelectorActivity(Activity context, int requestCode, String title, int dataType, OnMulitSelectedListener onMulitSelectedListener);
    void startContact2MulitSelectorActivity(Activity context, int requestCode, String title, int dataType, OnMulitSelectedListener onMulitSelectedListener, ArrayList<String> userSelectedList, ArrayList<String> groupSelectedList, ArrayList<String> organizationSelectedList, ArrayList<String> roleSelectedList, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> roleIgnoreList);
    Intent makeContact2MulitSelectorIntent(Context context, String title, int dataType, OnMulitSelectedListener onMulitSelectedListener, ArrayList<String> userSelectedList, ArrayList<String> groupSelectedList, ArrayList<String> organizationSelectedList, ArrayList<String> roleSelectedList, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> roleIgnoreList);
    Intent makeContact2MulitSelectorIntent(Context context, SelectorParamContext selectParamContext, OnMulitSelectedListener onMulitSelectedListener);
    Intent makeContact2MulitSelectorIntent(Context context, String title, int dataType);
    void initSettings(DUserModel currentUser, String controlPath);
    void startBulletinListActivity(Context context, String groupId);
    Intent makeBulletinDetailActivityIntent(Context context, String bulletinId);
    Intent makeOrgBulletinDetailActivityIntent(Context context, String bulletinId);
    void startBulletinDetailActivity(Context context, String bulletinId);
    void startBulletinSendActivity(Context context, String groupId, BulletinModel oldBulletin);
    View getUserListItemView(Context context, View convertView, String userId);
    Intent makeBulletinEditActivityIntent(Context context, String accountId);
    Intent makeBulletinVoiceActivityIntent(Context context, String accountId, int index);
    Intent makeBulletinPicActivityIntent(Context context, String accountId);
    Intent makeBulletinSelectorActivityIntent(Context context, String accountId);
    void createGroup(Context context, boolean showRobot, Properties properties, Method.Action1<JSONObject> callback);
    void makeCreateGroupIntent(Context context, Properties groupObject, Method.Action1<Intent> onGetIntent);
    Intent makeContactGroupListIntent(Context context);
    Intent makeContactCompanyGroupListIntent(Context context);
    void startContactGroupJoinActivity(Context context);
    Intent makeContactOrganizationListIntent(Context context);
    void startContactAccountListActivity(Context context);
    void startContactGroupRobotsCardActivity(Context context, String name, String id);
    void startContactMainActivity(Context context);
    Observable<DUserModel> rxGetUserById(String id);
    Observable<DUserModel> getUserByIdRemote(String id);
    void setAvatar(ImageView imageView, int avatar_type, String id, String content);
    void setAvatar(ImageView imageView, int avatar_type, String id, String content, int width, int height);
    void setSelfAvatar(ImageView imageView);
    void startAddFriend(Context context);
    void startFriendApplyList(Context context);
    Intent makeCreateOrJoinCompanyFragmentIntent(Context context);
    Intent makeEnterpriseInviteFragmentIntent(Context context);
    String getAvatarUrl(int type, String photo, int width, int height);
    Intent makeGroupInviteFragmentIntent(Context context);
    JSONObject updateGroup(String groupId, List<String> addUsers, List<String> removeUsers) throws Throwable;
    JSONObject joinGroup(String groupId, List<String> uids) throws Throwable;
    void startFriendUsersActivity(Context context, String title);
    void startContactInviteActivity(Context context);
    void goOnlineServicerChat(Context context);
    DEnterpriseModel getSelfEnterpriseSync(String code) throws Throwable;
    DEnterpriseModel getEnterpriseByCode(String code) throws Exception;
    void getUsersByIds(List<String> userIds, Method.Action1<List<DUserModel>> successAction, Method.Action1<String> errorAction);
    List<DUserModel> getUsersByIds(List<String> userIds) throws Throwable;
    List<DUserModel> getUsersByIdsCacheFirst(List<String> userIds) throws Throwable;
    void userLoginMark();
    Intent makeUserSearchIntent(Context context, String title, String tip);
    Intent makeProjectMembersSelectorIntent(Context context, String projectId);
    Intent makeEmailReceiverSelectIntent(Context context, SelectorParamContext selectParamContext);
    void setChatBackground(ImageView iv, Context context, int talkWithType, String talkWithId, boolean isExceptAnimation);
    void startGroupSilentService(String groupId);
    Intent getGroupSilentService(Context context);
    Observable<DGroupSilentModel> getCheckSilentObservable(String groupId);
    Pair<Integer, Long> getUserCountInfo(String organizationId);
    void requestUserCount(String organizationId, Observer<Object> observer);
    void startSettingPrivacy(Context context);
    void showUserCardView(Context context, DUserModel userModel);

    /** Options of a contact selector; ContactApi copies them into the selector's intent. */
    class SelectorParamContext {
        protected String title;
        protected int dataType;
        protected int searchScope = -1;
        protected int groupDataMode;
        protected boolean hasSelfEnterprise;
        protected boolean onlySelfEnterpriseUser;
        protected boolean showDisableUser;
        protected boolean hasLatelyChatConversation;
        protected boolean onlyAtProjectMembers;
        protected String idForAtProjectMembers;
        protected boolean hasLabelSelect;
        protected boolean onlyChatEnable;
        protected boolean checkVisible = true;
        protected boolean allowEmpty;
        protected boolean ignoreFileTransfer;
        protected String jumpToOrgId;
        protected ArrayList<String> userInList, groupInList, organizationInList, accountInList;
        protected ArrayList<String> userIgnoreList, groupIgnoreList, organizationIgnoreList, accountIgnoreList;
        protected ArrayList<String> userFixSelectedList, groupFixSelectedList, organizationFixSelectedList, accountFixSelectedList;
        protected List<Map<String, Object>> extraHeadItems;
        /** The items selected when the selector opens, of every type. */
        protected ArrayList<SelectorModel> selectedList = new ArrayList<>();

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public int getDataType() { return dataType; }
        public void setDataType(int dataType) { this.dataType = dataType; }
        public int getSearchScope() { return searchScope; }
        public void setSearchScope(int searchScope) { this.searchScope = searchScope; }
        public void setGroupDataMode(int groupDataMode) { this.groupDataMode = groupDataMode; }
        public boolean isHasSelfEnterprise() { return hasSelfEnterprise; }
        public void setHasSelfEnterprise(boolean hasSelfEnterprise) { this.hasSelfEnterprise = hasSelfEnterprise; }
        public boolean isOnlySelfEnterpriseUser() { return onlySelfEnterpriseUser; }
        public void setOnlySelfEnterpriseUser(boolean onlySelfEnterpriseUser) { this.onlySelfEnterpriseUser = onlySelfEnterpriseUser; }
        public boolean isShowDisableUser() { return showDisableUser; }
        public void setShowDisableUser(boolean showDisableUser) { this.showDisableUser = showDisableUser; }
        public boolean isHasLatelyChatConversation() { return hasLatelyChatConversation; }
        public void setHasLatelyChatConversation(boolean hasLatelyChatConversation) { this.hasLatelyChatConversation = hasLatelyChatConversation; }
        public boolean isOnlyAtProjectMembers() { return onlyAtProjectMembers; }
        public void setOnlyAtProjectMembers(boolean onlyAtProjectMembers) { this.onlyAtProjectMembers = onlyAtProjectMembers; }
        public String getIdForAtProjectMembers() { return idForAtProjectMembers; }
        public void setIdForAtProjectMembers(String idForAtProjectMembers) { this.idForAtProjectMembers = idForAtProjectMembers; }
        public boolean isHasLabelSelect() { return hasLabelSelect; }
        public void setHasLabelSelect(boolean hasLabelSelect) { this.hasLabelSelect = hasLabelSelect; }
        public boolean isOnlyChatEnable() { return onlyChatEnable; }
        public void setOnlyChatEnable(boolean onlyChatEnable) { this.onlyChatEnable = onlyChatEnable; }
        public boolean isCheckVisible() { return checkVisible; }
        public void setCheckVisible(boolean checkVisible) { this.checkVisible = checkVisible; }
        public boolean isAllowEmpty() { return allowEmpty; }
        public void setAllowEmpty(boolean allowEmpty) { this.allowEmpty = allowEmpty; }
        public boolean isIgnoreFileTransfer() { return ignoreFileTransfer; }
        public void setIgnoreFileTransfer(boolean ignoreFileTransfer) { this.ignoreFileTransfer = ignoreFileTransfer; }
        public String getJumpToOrgId() { return jumpToOrgId; }
        public void setJumpToOrgId(String jumpToOrgId) { this.jumpToOrgId = jumpToOrgId; }
        public ArrayList<String> getUserInList() { return userInList; }
        public void setUserInList(ArrayList<String> userInList) { this.userInList = userInList; }
        public ArrayList<String> getGroupInList() { return groupInList; }
        public void setGroupInList(ArrayList<String> groupInList) { this.groupInList = groupInList; }
        public ArrayList<String> getOrganizationInList() { return organizationInList; }
        public void setOrganizationInList(ArrayList<String> organizationInList) { this.organizationInList = organizationInList; }
        public ArrayList<String> getAccountInList() { return accountInList; }
        public void setAccountInList(ArrayList<String> accountInList) { this.accountInList = accountInList; }
        public ArrayList<String> getUserIgnoreList() { return userIgnoreList; }
        public void setUserIgnoreList(ArrayList<String> userIgnoreList) { this.userIgnoreList = userIgnoreList; }
        public ArrayList<String> getGroupIgnoreList() { return groupIgnoreList; }
        public void setGroupIgnoreList(ArrayList<String> groupIgnoreList) { this.groupIgnoreList = groupIgnoreList; }
        public ArrayList<String> getOrganizationIgnoreList() { return organizationIgnoreList; }
        public void setOrganizationIgnoreList(ArrayList<String> organizationIgnoreList) { this.organizationIgnoreList = organizationIgnoreList; }
        public ArrayList<String> getAccountIgnoreList() { return accountIgnoreList; }
        public void setAccountIgnoreList(ArrayList<String> accountIgnoreList) { this.accountIgnoreList = accountIgnoreList; }
        public ArrayList<String> getUserFixSelectedList() { return userFixSelectedList; }
        public void setUserFixSelectedList(ArrayList<String> userFixSelectedList) { this.userFixSelectedList = userFixSelectedList; }
        public ArrayList<String> getGroupFixSelectedList() { return groupFixSelectedList; }
        public ArrayList<String> getOrganizationFixSelectedList() { return organizationFixSelectedList; }
        public void setOrganizationFixSelectedList(ArrayList<String> organizationFixSelectedList) { this.organizationFixSelectedList = organizationFixSelectedList; }
        public ArrayList<String> getAccountFixSelectedList() { return accountFixSelectedList; }
        public void setAccountFixSelectedList(ArrayList<String> accountFixSelectedList) { this.accountFixSelectedList = accountFixSelectedList; }
        public List<Map<String, Object>> getExtraHeadItems() { return extraHeadItems; }
        public void setExtraHeadItems(List<Map<String, Object>> extraHeadItems) { this.extraHeadItems = extraHeadItems; }
        public ArrayList<SelectorModel> getSelectedList() { return selectedList; }
        public void setSelectedList(ArrayList<SelectorModel> selectedList) { this.selectedList = selectedList == null ? new ArrayList<SelectorModel>() : selectedList; }

        /**
         * Replaces the preselected items of one type by items (SelectorModels, or ids as Strings; null gives
         * none).
         */
        protected void setSelectedOfType(int type, List<?> items) {
            for (int i = selectedList.size() - 1; i >= 0; i--) {
                if (selectedList.get(i).getTalkWithType() == type)
                    selectedList.remove(i);
            }
            if (items == null)
                return;
            for (Object item : items) {
                if (item instanceof SelectorModel) {
                    selectedList.add((SelectorModel) item);
                } else if (item instanceof DUserModel) {
                    selectedList.add(new SelectorModel((DUserModel) item));
                } else if (item != null) {
                    selectedList.add(new SelectorModel(item.toString(), null, type));
                }
            }
        }

        public void setUserSelectedList(List<?> list) { setSelectedOfType(TYPE_USER, list); }
        public void setUserModelSelectedList(List<DUserModel> list) { setSelectedOfType(TYPE_USER, list); }
        public void setGroupSelectedList(List<?> list) { setSelectedOfType(TYPE_GROUP, list); }
        public void setOrganizationSelectedList(List<?> list) { setSelectedOfType(TYPE_ORGANIZATION, list); }
        public void setAccountSelectedList(List<?> list) { setSelectedOfType(TYPE_ACCOUNT, list); }
    }

    /** What a multiple selector hands back, by type. */
    class MulitSelectedResultContext {
        protected ArrayList<SelectorModel> allList = new ArrayList<>();

        public ArrayList<SelectorModel> getAllList() {
            return allList;
        }

        protected ArrayList<SelectorModel> ofType(int type) {
            ArrayList<SelectorModel> result = new ArrayList<>();
            for (SelectorModel model : allList) {
                if (model.getTalkWithType() == type)
                    result.add(model);
            }
            return result;
        }

        public ArrayList<SelectorModel> getUserList() { return ofType(TYPE_USER); }
        public ArrayList<SelectorModel> getGroupList() { return ofType(TYPE_GROUP); }
        public ArrayList<SelectorModel> getOrganizationList() { return ofType(TYPE_ORGANIZATION); }
        public ArrayList<SelectorModel> getAccountList() { return ofType(TYPE_ACCOUNT); }

        /** The items of the other types (robots, labels, ...). */
        public ArrayList<SelectorModel> getOtherList() {
            ArrayList<SelectorModel> result = new ArrayList<>();
            for (SelectorModel model : allList) {
                int type = model.getTalkWithType();
                if (type != TYPE_USER && type != TYPE_GROUP && type != TYPE_ORGANIZATION && type != TYPE_ACCOUNT)
                    result.add(model);
            }
            return result;
        }

        /** Replaces the selected users by userList. */
        public void setUserList(ArrayList<SelectorModel> userList) {
            ArrayList<SelectorModel> others = new ArrayList<>();
            for (SelectorModel model : allList) {
                if (model.getTalkWithType() != TYPE_USER)
                    others.add(model);
            }
            allList = new ArrayList<>(userList);
            allList.addAll(others);
        }
    }

    /** The listener a selector screen calls; getExtraView may give a view shown above its list. */
    abstract class OnSelectedListener {
        public View getExtraView(Activity activity) {
            return null;
        }
    }

    abstract class OnSingleSelectedListener extends OnSelectedListener {
        /** Called with the chosen item; true when the listener has handled it (the selector then stays open). */
        public boolean onSelected(Activity activity, SelectorModel model) {
            return onSelected(activity, model.getId(), model.getName(), model.getRaw());
        }

        public boolean onSelected(Activity activity, String id, String name, Object model) {
            return false;
        }
    }

    abstract class OnMulitSelectedListener extends OnSelectedListener {
        /** Called as an item is checked or unchecked; true stops it. */
        public boolean onSelectBefore(int selectedCount, Object selectedModel) {
            return false;
        }

        /** Whether an item may be checked; a row that may not shows disabled. */
        public boolean canSelect(SelectorModel selectorModel) {
            return true;
        }

        /** Called after a row of the selector is bound, to adjust it; true when it has. */
        public boolean onBindViewHolder(SelectorModel selectorModel, View convertView) {
            return false;
        }

        /** Called with the selection; true when the listener has handled it (the selector then stays open). */
        public boolean onSelected(Activity activity, MulitSelectedResultContext resultContext) {
            return false;
        }
    }
}
