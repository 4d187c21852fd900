/*
 * Satisfies IContactApi with inert behaviour. Sync, photo, navigation, selector and group calls
 * either run the inherited doNothing() or have empty bodies. Queries answer with fixed values such
 * as true, null, a fresh DUserModel or a one-count Pair. Intent factories return one of three
 * things: an intent from NormalFragmentActivity.makeIntent aimed at TestFragment, null, or a blank
 * Intent, so a caller must check which it got before launching. The class keeps no state.
 * Listeners, callbacks and observers passed in are never handed on, so code waiting on them gets
 * no result.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class EmptyContactApi extends EmptyApi implements IContactApi {

    @Override
    public String getModuleName() {
        // The label is read through UITools from the contact_text string resource, so it follows
        // the app's locale, unlike EmptyDiscoveryApi, which returns a fixed literal.
        return UITools.getLocaleTextResource(R.string.contact_text);
    }

    @Override
    public boolean hasBaseData(String userId) {
        // The answer is true for any userId, including null. A caller that syncs only when base
        // data is missing therefore never starts a sync, and resetHasBaseDataFlag does not change
        // this answer.
        doNothing();
        return true;
    }

    @Override
    public void resetHasBaseDataFlag(String userId) {
        doNothing();
    }

    @Override
    public void syncData() throws Throwable {
        // The sync methods keep the interface's throws clauses, so callers still need their catch
        // blocks even though these bodies only call doNothing().
        doNothing();
    }

    @Override
    public void syncData(Method.Action1<String> listener) throws Throwable {
        // The listener is not passed to doNothing() or stored, so it receives no progress strings
        // from this call.
        doNothing();
    }

    @Override
    public void syncUserData() throws Throwable {
        doNothing();
    }

    @Override
    public void syncGroupData(String groupId) throws Throwable {
        doNothing();
    }

    @Override
    public void syncGroupData(boolean usingStorageLock) throws Throwable {
        doNothing();
    }

    @Override
    public void syncOrganizationData(boolean usingStorageLock) throws Throwable {
        doNothing();
    }

    @Override
    public void syncAccountData(boolean usingStorageLock) throws Throwable {
        doNothing();
    }

    @Override
    public DAccountModel syncAccountData(String accountId) throws Exception {
        doNothing();
        // The result is null rather than a model, so a caller reading fields from the synced
        // account must check for null first.
        return null;
    }

    @Override
    public void syncFriendCompanyData(boolean usingStorageLock) throws Throwable {
        doNothing();
    }

    @Override
    public void syncFieldsData(boolean usingStorageLock) throws Throwable {
        doNothing();
    }

    @Override
    public void removeImageCache(int type, String path){
        // The image methods below leave the ImageView as it is. A recycled list row therefore
        // keeps whatever drawable it showed before.
        doNothing();
    }

    @Override
    public void setUserPhoto(ImageView imageView, String userId) {
        doNothing();
    }

    @Override
    public void setUserPhoto(ImageView imageView, String userId, int fillColor) {
        doNothing();
    }

    @Override
    public void setUserPhoto(ImageView imageView, DUserModel userModel) {
        doNothing();
    }

    @Override
    public void setGroupPhoto(ImageView imageView, String photoPath) {
        doNothing();
    }

    @Override
    public void setGroupPhoto(ImageView imageView, DGroupModel group) {
        doNothing();
    }

    @Override
    public void setOrganizationPhoto(ImageView imageView, String id) {
        doNothing();
    }

    @Override
    public void setOrganizationPhoto(ImageView imageView, DOrganizationModel model) {
        doNothing();
    }

    @Override
    public void setAccountPhoto(ImageView imageView, String id) {
        doNothing();
    }

    @Override
    public void setAccountPhoto(ImageView imageView, DAccountModel model) {
        doNothing();
    }

    @Override
    public void startContactUserCardActivity(Context context, String userId) {
        doNothing();
    }

    @Override
    public void startContactUserCardActivity(Context context, String userId, boolean showChatButton) {
        doNothing();
    }

    @Override
    public Intent getContactUserCardIntent(Context context, String userId, boolean showChatButton) {
        doNothing();
        // userId and showChatButton are ignored, so every user gets the same TestFragment intent.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startContactGroupCardActivity(Context context, String groupId) {
        doNothing();
    }

    @Override
    public void startContactGroupCardActivity(Context context, String groupId, boolean showChatButton) {
        doNothing();
    }

    @Override
    public Intent makeContactGroupCardActivity(Context context, String groupId, boolean showChatButton) {
        // Unlike getContactUserCardIntent, this returns null and skips doNothing(), so the result
        // must be checked before startActivity.
        return null;
    }

    @Override
    public void startContactOrganizationCardActivity(Context context, String id) {
        doNothing();
    }

    @Override
    public void startContactOrganizationCardActivity(Context context, String id, boolean showChatButton) {
        doNothing();
    }

    @Override
    public void startContactAccountCardActivity(Context context, String id) {
        doNothing();
    }

    @Override
    public void startContactAccountCardActivity(Context context, String id, boolean showChatButton) {
        doNothing();
    }

    @Override
    public void joinGroup(Context context, String sCode, String groupId) {
        // This three-argument joinGroup only calls doNothing(). The list-based joinGroup further
        // down returns a null JSONObject.
        doNothing();
    }

    @Override
    public void startContactAccountCardActivityByCode(Context context, String code) {
        doNothing();
    }

    @Override
    public void startContactAccountCardActivityByCode(Context context, String code, boolean showServiceCountButton) {
        doNothing();
    }

    @Override
    public void startContactAccountAddActivity(Context context) {
        doNothing();
    }

    @Override
    public void intoMain(BaseActivity activity) {
        doNothing();
    }

    @Override
    public void startChatActivity(BaseActivity activity) {
        doNothing();
    }

    @Override
    public boolean postUser(DUserModel userModel, JSONObject ext) {
        doNothing();
        // Reports success for any userModel and ext, null included, so a caller branching on the
        // result always takes the success path.
        return true;
    }

    @Override
    public void startContact2SingleSelectorActivity(Activity context, int requestCode, String title, int dataType, IContactApi.OnSingleSelectedListener onSelectedListener) {
        // requestCode and onSelectedListener are not used here, so the calling Activity gets no
        // selection from this call.
        doNothing();
    }

    @Override
    public void startContact2SingleSelectorActivity(Activity context, int requestCode, String title, int dataType, IContactApi.OnSingleSelectedListener onSelectedListener, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> roleIgnoreList) {
        doNothing();
    }

    @Override
    public Intent makeContact2SingleSelectorIntent(Context context, String title, int dataType, OnSingleSelectedListener onSelectedListener, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> roleIgnoreList) {
        doNothing();
        // The title, data type, listener and ignore lists are not put into the intent. The
        // returned intent is the same whatever is passed.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeContact2SingleSelectorIntent(Context context, SelectorParamContext selectParamContext, OnSingleSelectedListener onSelectedListener) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeContactGroupUserSingleSelectorIntent(Context context, String groupId, SelectorParamContext selectParamContext, OnSingleSelectedListener onSelectedListener) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * The group and organization multi-selector factories return null, while their single-selector
     * twins return a TestFragment intent. Shared code handling both must null-check.
     */
    @Override
    public Intent makeContactGroupUserMulitSelectorIntent(Context context, String groupId, SelectorParamContext selectParamContext, OnMulitSelectedListener onSelectedListener) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeContactOrganUserSingleSelectorIntent(Context context, String orId, SelectorParamContext selectParamContext, OnSingleSelectedListener onSelectedListener) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeContactOrganUserMulitSelectorIntent(Context context, String orgId, SelectorParamContext selectParamContext, OnMulitSelectedListener onSelectedListener) {
        doNothing();
        return null;
    }

    @Override
    public void startContact2MulitSelectorActivity(Activity context, int requestCode, String title, int dataType, IContactApi.OnMulitSelectedListener onMulitSelectedListener) {
        doNothing();
    }

    /**
     * None of the selected or ignore lists is read, and onMulitSelectedListener is not called from
     * this method.
     */
    @Override
    public void startContact2MulitSelectorActivity(Activity context, int requestCode, String title, int dataType, IContactApi.OnMulitSelectedListener onMulitSelectedListener, ArrayList<String> userSelectedList, ArrayList<String> groupSelectedList, ArrayList<String> organizationSelectedList, ArrayList<String> roleSelectedList, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> roleIgnoreList) {
        doNothing();
    }

    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, String title, int dataType, OnMulitSelectedListener onMulitSelectedListener, ArrayList<String> userSelectedList, ArrayList<String> groupSelectedList, ArrayList<String> organizationSelectedList, ArrayList<String> roleSelectedList, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> roleIgnoreList) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, SelectorParamContext selectParamContext, OnMulitSelectedListener onMulitSelectedListener) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, String title, int dataType) {
        doNothing();
        // This short overload returns the same TestFragment intent as the longer ones, since none
        // of them uses its arguments.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void initSettings(DUserModel currentUser, String controlPath) {
        doNothing();
    }

    @Override
    public void startBulletinListActivity(Context context, String groupId) {
        doNothing();
    }

    @Override
    public Intent makeBulletinDetailActivityIntent(Context context, String bulletinId) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeOrgBulletinDetailActivityIntent(Context context, String bulletinId) {
        // Returns null, whereas makeBulletinDetailActivityIntent returns a TestFragment intent for
        // the same bulletinId.
        doNothing();
        return null;
    }

    @Override
    public void startBulletinDetailActivity(Context context, String bulletinId) {
        doNothing();
    }

    @Override
    public void startBulletinSendActivity(Context context, String groupId, BulletinModel oldBulletin) {
        doNothing();
    }

    @Override
    public View getUserListItemView(Context context, View convertView, String userId) {
        doNothing();
        // Returns null instead of convertView or a new view, so an adapter that uses this must
        // build its own row when it gets null.
        return null;
    }

    @Override
    public Intent makeBulletinEditActivityIntent(Context context, String accountId) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeBulletinVoiceActivityIntent(Context context, String accountId, int index) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeBulletinPicActivityIntent(Context context, String accountId) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeBulletinSelectorActivityIntent(Context context, String accountId) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void createGroup(Context context, boolean showRobot, Properties properties, Method.Action1<JSONObject> callback) {
        // The callback is not called, so code waiting on the created group's JSONObject never
        // receives one.
        doNothing();
    }

    /**
     * The intent is delivered only through onGetIntent, which is not called here, so no intent
     * reaches the caller.
     */
    @Override
    public void makeCreateGroupIntent(Context context, Properties groupObject, Method.Action1<Intent> onGetIntent) {
        doNothing();
    }

    @Override
    public Intent makeContactGroupListIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeContactCompanyGroupListIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startContactGroupJoinActivity(Context context) {
        doNothing();
    }

    @Override
    public Intent makeContactOrganizationListIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startContactAccountListActivity(Context context) {
        doNothing();
    }

    @Override
    public void startContactGroupRobotsCardActivity(Context context, String name, String id) {
        doNothing();
    }

    @Override
    public void startContactMainActivity(Context context) {
        doNothing();

    }

    @Override
    public Observable<DUserModel> rxGetUserById(String id) {
        doNothing();
        // Emits one DUserModel built by its no-arg constructor and ignores id. Every lookup
        // therefore yields a model whose fields hold that constructor's defaults.
        return Observable.just(new DUserModel());
    }

    @Override
    public Observable<DUserModel> getUserByIdRemote(String id) {
        doNothing();
        // Returns a null Observable, so applying an operator or subscribing to the result throws
        // NullPointerException.
        return null;
    }

    @Override
    public void setAvatar(ImageView imageView, int avatar_type, String id, String content) {
        doNothing();
    }

    @Override
    public void setAvatar(ImageView imageView, int avatar_type, String id, String content, int width, int height) {
        doNothing();
    }

    @Override
    public void setSelfAvatar(ImageView imageView) {
        doNothing();
    }

    @Override
    public void startAddFriend(Context context) {
        doNothing();
    }

    @Override
    public void startFriendApplyList(Context context) {
        doNothing();
    }

    @Override
    public Intent makeCreateOrJoinCompanyFragmentIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeEnterpriseInviteFragmentIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public String getAvatarUrl(int type, String photo, int width, int height) {
        doNothing();
        // Returns null for every type, photo and size, so a URL must be null-checked before it is
        // loaded.
        return null;
    }

    @Override
    public Intent makeGroupInviteFragmentIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public JSONObject updateGroup(String groupId, List<String> addUsers, List<String> removeUsers) throws Throwable {
        doNothing();
        // Returns null rather than a JSONObject, so a caller reading the server reply must check
        // for null.
        return null;
    }

    @Override
    public JSONObject joinGroup(String groupId, List<String> uids) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public void startFriendUsersActivity(Context context, String title) {
        doNothing();
    }

    @Override
    public void startContactInviteActivity(Context context) {
        doNothing();
    }

    @Override
    public void goOnlineServicerChat(Context context) {
        doNothing();
    }

    @Override
    public DEnterpriseModel getSelfEnterpriseSync(String code) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public DEnterpriseModel getEnterpriseByCode(String code) throws Exception {
        doNothing();
        return null;
    }

    /**
     * Neither successAction nor errorAction is called, so a caller expecting exactly one of them
     * to fire gets neither.
     */
    @Override
    public void getUsersByIds(List<String> userIds, Method.Action1<List<DUserModel>> successAction, Method.Action1<String> errorAction) {
        doNothing();
    }

    @Override
    public List<DUserModel> getUsersByIds(List<String> userIds) throws Throwable {
        doNothing();
        // Both synchronous lookups return null rather than an empty list. Iterating the result
        // without a check throws NullPointerException.
        return null;
    }

    @Override
    public List<DUserModel> getUsersByIdsCacheFirst(List<String> userIds) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public void userLoginMark() {
        doNothing();
    }

    @Override
    public Intent makeUserSearchIntent(Context context, String title, String tip) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeProjectMembersSelectorIntent(Context context, String projectId) {
        // This and makeEmailReceiverSelectIntent skip doNothing() and return the TestFragment
        // intent directly.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeEmailReceiverSelectIntent(Context context, SelectorParamContext selectParamContext) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * From here on the bodies are empty or return directly, without calling doNothing().
     */
    @Override
    public void setChatBackground(ImageView iv, Context context, int talkWithType, String talkWithId, boolean isExceptAnimation) {

    }

    @Override
    public void startGroupSilentService(String groupId) {

    }

    @Override
    public Intent getGroupSilentService(Context context){
        // Returns a new Intent with no component or action, rather than null. A null check passes,
        // but the intent names no target.
        return new Intent();
    }

    @Override
    public Observable<DGroupSilentModel> getCheckSilentObservable(String groupId) {
        // Returns a null Observable, so the silent-state check cannot be chained or subscribed to.
        return null;
    }

    @Override
    public Pair<Integer, Long> getUserCountInfo(String organizationId) {
        // The count is always 1, and the timestamp is taken at each call. For example, two calls
        // made at moments t1 and t2 return (1, t1) and (1, t2), so the stamp is never older than
        // the call.
        return new Pair<>(1, System.currentTimeMillis());
    }

    @Override
    public void requestUserCount(String organizationId, Observer<Object> observer) {

    }

    @Override
    public void startSettingPrivacy(Context context) {

    }

    @Override
    public void showUserCardView(Context context, DUserModel userModel) {

    }
}
