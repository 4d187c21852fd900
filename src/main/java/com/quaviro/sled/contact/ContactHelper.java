/*
 * Static helpers for the contact screens. They fill ImageViews with avatars for users, groups,
 * organizations and accounts, build resized photo URLs, and send user updates and friend approvals
 * to the server. The avatar setters turn an id into a locally stored model, then pass a kind code,
 * the id and the name to the contact API. When there is no model, they fall back to a bundled
 * drawable. Server updates build a JSON body and PUT it to an OData User resource through
 * HttpRequestClient. approveFriend chains the server approval with writing three local chat
 * messages, marking the user as a friend and starting a user data sync.
 */
package com.quaviro.sled.contact;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.utils.FontBitmap;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Iterator;

import org.json.JSONObject;

public class ContactHelper {
    public static final String CONTACT_TAG = "CONTACT_TAG";

    /**
     * Returns a preferences store for the current login only: the file name is "CONTACT_FIRST_"
     * plus the login id, so each login id gets its own store. The login info is used directly, so
     * this expects someone to be logged in.
     */
    public static SharedPreferences getContactFirstSharedPreferences(Context context){
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        String spName = "CONTACT_FIRST_" + loginInfo.getLoginId();
        SharedPreferences sp = context.getSharedPreferences(
                spName,
                Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * An empty or null id leaves the view untouched. When the user is not stored locally, a bare
     * model holding only the id is built, so the contact API still gets the id (with no name)
     * instead of the default bitmap being shown.
     */
    public static void setUserPhoto(ImageView imageView, String userId, int roundSize) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        DUserModel dUserModel = DUserModel.getUserById(userId);
        if (dUserModel == null) {
            dUserModel = new DUserModel();
            dUserModel.setUserId(userId);
        }
        setUserPhoto(imageView, dUserModel, roundSize);
    }

    /**
     * Same lookup as the overload above, but it goes through the model overload that supplies
     * CommonStatic.ROUND_SIZE.
     */
    public static void setUserPhoto(ImageView imageView, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        DUserModel dUserModel = DUserModel.getUserById(userId);
        if (dUserModel == null) {
            dUserModel = new DUserModel();
            dUserModel.setUserId(userId);
        }
        setUserPhoto(imageView, dUserModel);
    }

    public static void setUserPhoto(ImageView imageView, DUserModel userModel) {
        setUserPhoto(imageView, userModel, CommonStatic.ROUND_SIZE);
    }

    /**
     * With a model, drawing is handed to the contact API with kind code 1, the user id and the
     * name. Only a null model shows the bundled default user bitmap. The string overloads never
     * pass null, so that case comes only from callers passing a null model directly.
     */
    public static void setUserPhoto(final ImageView imageView, DUserModel userModel, final int roundSize) {
        if(userModel != null) {
            ModuleApiManager.getContactApi().setAvatar(imageView, 1, userModel.getUserId(), userModel.getName());
        }else {
            FontBitmap.setDefaultCornerBitmap(imageView, R.drawable.contact_default_user_photo_bitmap);
        }
    }

    /**
     * getById may return null, which leads to the gray group icon in the three-argument overload.
     */
    public static void setGroupPhoto(final ImageView imageView, String groupId) {
        setGroupPhoto(imageView, DGroupModel.getById(groupId));
    }

    public static void setGroupPhoto(final ImageView imageView, DGroupModel groupModel) {
        setGroupPhoto(imageView, groupModel, CommonStatic.ROUND_SIZE);
    }

    /**
     * A non-null group goes to the contact API with kind code 2, its id and its name. A null group
     * gets the gray group icon as a rounded default bitmap.
     */
    public static void setGroupPhoto(final ImageView imageView, final DGroupModel groupModel, final int roundSize) {
        if(groupModel != null) {
            ModuleApiManager.getContactApi().setAvatar(imageView, 2, groupModel.getGroupId(), groupModel.getName());
        } else {
            FontBitmap.setDefaultCornerBitmap(imageView, R.drawable.contact_group_icon_gray);
            if(groupModel != null && !TextUtils.isEmpty(groupModel.getAvatar())){
                ImageLoader.getInstance().displayImage(getGroupPhotoUrl(groupModel), imageView,
                        CommonStatic.genDisplayImageOptions(roundSize),
                        new EmptyImageLoadingListener(){
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                FontBitmap.setDefaultCornerBitmap(imageView, R.drawable.contact_group_icon_gray);
                            }
                        });
            }
        }
    }

    /**
     * Compression defaults to true, so the result carries the 150 by 150 size parameters added in
     * wrapPhotoUrl.
     */
    public static String getGroupPhotoUrl(final DGroupModel groupModel) {
        return getGroupPhotoUrl(groupModel, true);
    }

    /**
     * A null model yields null. A null or empty avatar path comes back unchanged from wrapPhotoUrl
     * rather than being turned into a URL.
     */
    public static String getGroupPhotoUrl(final DGroupModel groupModel, boolean withCompress) {
        if(groupModel == null) return null;
        String remotePictureUrl = groupModel.getAvatar();
        return wrapPhotoUrl(remotePictureUrl, withCompress);
    }

    /**
     * Unlike setAccountPhoto, any id is looked up here, and a missing organization falls through
     * to the default icon.
     */
    public static void setOrganizationPhoto(final ImageView imageView, final String orgId){
        setOrganizationPhoto(imageView, DOrganizationModel.getById(orgId));
    }

    /**
     * A non-null organization is drawn by the contact API with kind code 4. A null one shows the
     * deep organization icon through setImageResource, not as a rounded default bitmap.
     */
    public static void setOrganizationPhoto(final ImageView imageView, final DOrganizationModel organizationModel){
        if(organizationModel != null){
            ModuleApiManager.getContactApi().setAvatar(imageView, 4, organizationModel.getOrgId(), organizationModel.getName());
        }else{
            if(organizationModel != null && !TextUtils.isEmpty(organizationModel.getParentId())) {
                imageView.setImageResource(R.drawable.contact_organization_child_icon);
            }else {
                imageView.setImageResource(R.drawable.contact_organization_icon_deep);
            }
        }
    }

    /**
     * An empty id returns before any lookup, so the view keeps whatever it showed before. The
     * user, group and organization id overloads behave differently: an empty id still leads to a
     * default image there.
     */
    public static void setAccountPhoto(final ImageView imageView, final String accountId){
        if(TextUtils.isEmpty(accountId)) return;
        setAccountPhoto(imageView, DAccountModel.getById(accountId));
    }

    public static void setAccountPhoto(final ImageView imageView, final DAccountModel accountModel){
        setAccountPhoto(imageView, accountModel, CommonStatic.ROUND_SIZE);
    }

    /**
     * A non-null account goes to the contact API with kind code 5, its id and its name. A null
     * account gets the light account icon as a rounded default bitmap.
     */
    public static void setAccountPhoto(final ImageView imageView, final DAccountModel accountModel, int roundSize){
        if(accountModel != null){
            ModuleApiManager.getContactApi().setAvatar(imageView, 5, accountModel.getAccountId(), accountModel.getName());
        }else{
            FontBitmap.setDefaultCornerBitmap(imageView, R.drawable.contact_account_icon_light);
            if(accountModel != null && !TextUtils.isEmpty(accountModel.getIcon())){
                ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(accountModel.getIcon()),
                        imageView, CommonStatic.genDisplayImageOptions(roundSize),
                        new EmptyImageLoadingListener(){
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                FontBitmap.setDefaultCornerBitmap(imageView, R.drawable.contact_account_icon_light);
                            }
                        });
            }
        }
    }

    /**
     * Defaults to the compressed 150 by 150 variant of the user's avatar URL.
     */
    public static String getUserPhotoUrl(final DUserModel userModel) {
        return getUserPhotoUrl(userModel, true);
    }

    public static String getUserPhotoUrl(final DUserModel userModel, boolean withCompress) {
        if(userModel == null) return null;
        String remotePictureUrl = userModel.getAvatar();
        return wrapPhotoUrl(remotePictureUrl, withCompress);
    }

    /**
     * A non-empty path is turned into a full file URL by HttpRequestClient.getFileUrl. With
     * compression on, width=150 and then height=150 are appended as query parameters. For example,
     * a stored avatar path becomes its file URL followed by both size parameters. Null or empty
     * input is returned as it came, so callers may get null or an empty string back.
     */
    public static String wrapPhotoUrl(String photoUrl, boolean withCompress){
        if(!TextUtils.isEmpty(photoUrl)) {
            photoUrl = HttpRequestClient.getFileUrl(photoUrl);
            if(withCompress) {
                photoUrl = RequestContext.appendQueryParam(photoUrl, "width", "150");
                photoUrl = RequestContext.appendQueryParam(photoUrl, "height", "150");
            }
        }
        return photoUrl;
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then runs the follow or unfollow call on a
     * new thread, so the server call does not run on the caller's thread. The dialog's success or
     * error call reports the outcome. successAction is optional and runs only through the success
     * callback, so it is skipped whenever the call throws.
     */
    public static void attentAccountUI(Context context, final String accountId, final boolean isAttent, final Method.Action successAction){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // The dialog text follows isAttent: the follow wording when following, the cancel-follow
        // wording otherwise.
        progressDialog.setMessage(UITools.getLocaleTextResource(isAttent ? R.string.pay_attention : R.string.cancel_follow___));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(){
            @Override
            public void run() {
                try {
                    if(isAttent){
                        ContactBusiness.attentAccount(accountId);
                    }else{
                        ContactBusiness.unAttentAccount(accountId);
                    }
                    progressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            if(successAction != null){
                                successAction.invoke();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, from either business call, ends in the failure text with no
                    // follow-up action.
                    progressDialog.error(UITools.getLocaleTextResource(R.string.handle_fail), null);
                }
            }
        }.start();
    }

    /**
     * Builds a body with picture and secretLevel from the model, then copies every entry of
     * extendChangedData over it. A key named picture or secretLevel in the extra data therefore
     * overrides the model value. userModel must be non-null. The server's JSON reply is returned,
     * and request failures propagate as exceptions.
     */
    public static JSONObject postUser(DUserModel userModel, JSONObject extendChangedData) throws Exception{
        JSONObject jsonObject= new JSONObject();
        jsonObject.put("picture", userModel.getAvatar());
        jsonObject.put("secretLevel", userModel.getSecretLevel());
        if(extendChangedData != null){
            Iterator<String> keyIterator = extendChangedData.keys();
            while (keyIterator.hasNext()){
                String key = keyIterator.next();
                Object val = extendChangedData.get(key);
                jsonObject.put(key, val);
            }
        }

        // The user id is placed inside single quotes as the OData entity key, so one PUT addresses
        // one User record.
        String url = String.format("odata/User('%s')?$format=json", userModel.getUserId());
        return HttpRequestClient.doRequest(url, HttpRequest.HttpType.PUT, jsonObject, null);
    }

    /**
     * 修改新密码；传递密码值和标识已经修改了密码
     */
    public static JSONObject initPassword(String passWord, int hasInitPassword) throws Exception{
        // Targets the logged-in user's own record rather than a passed model. The password and the
        // flag are sent exactly as given, with no local checks.
        JSONObject jsonObject= new JSONObject();
        jsonObject.put("password", passWord);
        jsonObject.put("hasInitPassword", hasInitPassword);

        String url = String.format("odata/User('%s')?$format=json", ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        return HttpRequestClient.doRequest(url, HttpRequest.HttpType.PUT, jsonObject, null);
    }

    /**
     * 初始化用户设置
     * @param linkSetting 人员配置信息
     */
    public static JSONObject initSettings(DUserModel userModel, String linkSetting) throws Exception{
        // The body holds only linkSetting, sent as the raw string given, to the record of the
        // passed user.
        JSONObject jsonObject= new JSONObject();
        jsonObject.put("linkSetting", linkSetting);

        String url = String.format("odata/User('%s')?$format=json", userModel.getUserId());
        return HttpRequestClient.doRequest(url, HttpRequest.HttpType.PUT, jsonObject, null);
    }

    /**
     * The work runs at subscription time, on whatever scheduler the subscriber picks, and repeats
     * on each subscription. A locally stored user is emitted and completed at once. Otherwise
     * ContactService.getUserById is subscribed, and its items, error and completion are forwarded
     * to this emitter.
     */
    public static Observable<DUserModel> rxGetUserById(final String userId){
        return Observable.create(new ObservableOnSubscribe<DUserModel>() {
            @Override
            public void subscribe(final ObservableEmitter<DUserModel> emitter) throws Exception {
                DUserModel userModel = DUserModel.getUserById(userId);
                if(userModel == null){
                    ContactService.getUserById(userId).subscribe(new Consumer<DUserModel>() {
                        @Override
                        public void accept(DUserModel userModel) throws Exception {
                            emitter.onNext(userModel);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            emitter.onError(throwable);
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            emitter.onComplete();
                        }
                    });
                }else{
                    emitter.onNext(userModel);
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Sends the approval for the applicant's target user id with the flag true and no extra data.
     * Each server result then runs the map below, which writes the conversation locally before
     * emitting the result's R payload. Any failure inside the map is wrapped, so subscribers see
     * it through onError.
     */
    public static Observable<Object> approveFriend(final ApplyFriendUserModel applyFriendUserModel) throws Throwable {
        return ContactService.Instance.approveFriend(applyFriendUserModel.getTargetUserId(), true, null)
                .map(new Function<DataResult<Object>, Object>() {
                    @Override
                    public Object apply(DataResult<Object> dataResult) throws Exception {
                        try {
                            // First message: the applicant's own request text, timed at the
                            // application date and already marked read, so it adds no unread
                            // count.
                            MessageModel msgModel = createOtherApplyContentMsg(applyFriendUserModel);
                            msgModel.setSendTime(applyFriendUserModel.getCreatedDate().getTime());
                            msgModel.setCreatedTime(applyFriendUserModel.getCreatedDate().getTime());
                            msgModel.setIsRead(1);
                            MessageService.getClient().receiveMessage(msgModel);


                            // Second message: a localized notice naming the applicant. Its send
                            // time is the application time plus 1 ms, so it sorts after the
                            // request text.
                            msgModel = LinkMessageClient.createMsgModelStatic(
                                    null,
                                    applyFriendUserModel.getTargetUserId(),
                                    applyFriendUserModel.getTargetUserName(),
                                    1,
                                    0,
                                    StringUtil.format(UITools.getLocaleTextResource(R.string.bbove_is_a_message_from_xx), applyFriendUserModel.getTargetUserName())
                            );
                            msgModel.setSendTime(applyFriendUserModel.getCreatedDate().getTime() + 1);
                            msgModel.setCreatedTime(applyFriendUserModel.getCreatedDate().getTime());
                            msgModel.setKeyword(msgModel.getContent());
                            msgModel.setIsRead(1);
                            MessageService.getClient().receiveMessage(msgModel);

                            // Third message: the localized agreed notice, sent at the application
                            // time plus 2 ms. For an application made at time T, the three
                            // messages sort at T, T+1 and T+2, while all three keep T as their
                            // created time.
                            msgModel = LinkMessageClient.createMsgModelStatic(
                                    null,
                                    applyFriendUserModel.getTargetUserId(),
                                    applyFriendUserModel.getTargetUserName(),
                                    1,
                                    0,
                                    StringUtil.format(UITools.getLocaleTextResource(R.string.agreed_friend_request_message), applyFriendUserModel.getTargetUserName())
                            );
                            msgModel.setKeyword(msgModel.getContent());
                            msgModel.setSendTime(applyFriendUserModel.getCreatedDate().getTime() + 2);
                            msgModel.setCreatedTime(applyFriendUserModel.getCreatedDate().getTime());
                            msgModel.setIsRead(1);
                            MessageService.getClient().receiveMessage(msgModel);

                            // The friend flag is saved only when the user is already stored
                            // locally. The sync that follows is requested in every case.
                            DUserModel userModel = DUserModel.getUserById(applyFriendUserModel.getTargetUserId());
                            if(userModel != null){
                                userModel.setFriend(true);
                                userModel.save();
                            }

                            ModuleApiManager.getContactApi().syncUserData();

                            return dataResult.getR();
                        } catch (Throwable e) {
                            // Catching Throwable also wraps errors that are not Exceptions, so
                            // every failure leaves apply as a RuntimeException.
                            throw new RuntimeException(e);
                        }
                    }
                });
    }

    /**
     * Builds an incoming, read, private text message from the applicant to the logged-in user. Its
     * id is the MD5 value of a fresh RandomGUID, its times come from the application's creation
     * date, and its content is the application text. The keyword is generated last, so
     * generateKeyword receives a fully filled message.
     */
    protected static MessageModel createOtherApplyContentMsg(ApplyFriendUserModel applyFriendUserModel){
        MessageModel msg = new MessageModel();
        RandomGUID randomGUID = new RandomGUID();
        msg.setMsgId(randomGUID.valueAfterMD5);
        msg.setSendTime(applyFriendUserModel.getCreatedDate().getTime());
        msg.setCreatedTime(applyFriendUserModel.getCreatedDate().getTime());
        msg.setIsReceived(1);
        msg.setSendStatus(3);
        msg.setIsRead(1);
        // Requires login info that holds a user model, since the recipient id and name are read
        // from it twice with no checks.
        msg.setToId(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
        msg.setToName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        msg.setToType(1);

        msg.setFromId(applyFriendUserModel.getTargetUserId());
        msg.setFromName(applyFriendUserModel.getTargetUserName());
        msg.setFromType(1);

        msg.setTalkWithId(applyFriendUserModel.getTargetUserId());
        msg.setTalkWithName(applyFriendUserModel.getTargetUserName());
        msg.setTalkWithType(BaseMessageModel.TALK_WITH_TYPE_PRIVATE);

        msg.setMsgType(BaseMessageModel.MSG_TYPE_TEXT);
        msg.setContent(applyFriendUserModel.getContent());
        msg.setKeyword(BaseMessageModel.generateKeyword(msg, ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));
        return msg;
    }

    /**
     * accountModel must be non-null. An invokeType of 2 opens a chat with the account using type
     * code 5. Any other type runs the account's actionParams through the discovery API.
     */
    public static void AccountClickHandle(Activity activity, final DAccountModel accountModel){
            if(accountModel.getInvokeType() == 2){
                ModuleApiManager.getMsgCenterApi().goToActivityChat(activity, null, accountModel.getAccountId(), accountModel.getName(), 5);
            }else{
                // Empty actionParams are logged and shown as an open-failure toast, and nothing is
                // invoked.
                if(TextUtils.isEmpty(accountModel.getActionParams())){
                    LogPrint.error("this actionParams is empty!");
                    CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.open_fail_check_account_action_params), Toast.LENGTH_SHORT);
                    return;
                }

                try{
                    ModuleApiManager.getDiscoveryApi().invoke(activity, accountModel.getActionParams(), null);
                }catch (Exception e){
                    e.printStackTrace();
                    CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.open_fail_check_account_action_params), Toast.LENGTH_SHORT);
                }
            }
    }
}
