/*
 * Groups the contact module's server calls for group bulletins, followed accounts, marked users
 * and groups. The direct calls go to odata endpoints through HttpRequestClient.doRequest. Most
 * replies carry, under a key named after the operation, a JSON string that DataResult reads: isS
 * decides success, and getM supplies the message thrown in a CustomException or
 * ServiceSMRException. After success, several methods update local storage or signal observers so
 * screens reload, through BulletinModel.notifyChange, Model.notifyDChange, a content resolver
 * notification or DGroupModel.sendGroupChangedBroadcast. All methods are static and keep no state
 * of their own.
 */
package com.quaviro.sled.business;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.ServiceSMRException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.FormItem;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.StringFormItem;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.AbstractFileFieldView;
import com.google.gson.extension.GsonFactory;
import com.raizlabs.android.dbflow.sql.language.Delete;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactBusiness {

    //region 群公告

    public static void deleteGroupBulletin(String bulletinId) throws Exception{
        // The reply's deleteGroupBulletin field holds JSON text, so it is parsed into a JSONObject
        // before DataResult reads the success flag and message.
        String url = "odata/deleteGroupBulletin?$format=json";
        JSONObject params = new JSONObject();
        params.put("bulletinId", bulletinId);
        JSONObject d = HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, params, null);
        JSONObject deleteGroupBulletin = new JSONObject(d.getString("deleteGroupBulletin"));
        DataResult<String> dataResult = new DataResult<>();
        dataResult.init(deleteGroupBulletin);
        // Bulletin observers are notified only on success; otherwise the server message is thrown.
        if(dataResult.isS()){
            BulletinModel.notifyChange();
        }else{
            throw new CustomException(dataResult.getM());
        }
    }

    /**
     * Sends the bulletin and its attachments as two JSON strings. Only UploadDiskFileModel items
     * of images become resources, so other objects and a null list add nothing.
     */
    public static void createGroupBulletin(String groupId,
                                           BulletinModel bulletinModel,
                                           List<Object> images) throws Exception{
        String url = "odata/createGroupBulletin?$format=json";

        JSONObject bulletin = new JSONObject();
        bulletin.put("groupId", groupId);
        bulletin.put("title", bulletinModel.getTitle());
        bulletin.put("content", bulletinModel.getContent());
        bulletin.put("isImportant", bulletinModel.isImportance());

        JSONArray resources = new JSONArray();

        if(images != null){
            for (Object obj : images){
                if(!(obj instanceof AbstractFileFieldView.UploadDiskFileModel)) continue;
                AbstractFileFieldView.UploadDiskFileModel diskFileModel = (AbstractFileFieldView.UploadDiskFileModel)obj;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", diskFileModel.getName());
                jsonObject.put("type", diskFileModel.getType());
                jsonObject.put("belongType", "UamGroupBullentin");
                jsonObject.put("storageType", 2);
                // The file hash serves as both url and thumbnail, while belongType and storageType
                // are fixed for every attachment.
                jsonObject.put("url", diskFileModel.getHash());
                jsonObject.put("thumbnail", diskFileModel.getHash());
                jsonObject.put("size", diskFileModel.getBytes());
                jsonObject.put("extension", FileUtil.getFileExtentions(diskFileModel.getName()));

                resources.put(jsonObject);
            }
        }

        JSONObject postParams = new JSONObject();
        postParams.put("bulletin", bulletin.toString());
        postParams.put("resources", resources.toString());

        DataResult<JSONObject> dataResult = new DataResult<>();
        JSONObject d = HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, postParams, null);
        // Here DataResult.init receives the field as a string directly; on success the method
        // returns without reading the result or notifying observers.
        dataResult.init(d.getString("createGroupBulletin"));

        if(!dataResult.isS()){
            throw new CustomException(dataResult.getM());
        }
    }

    public static BulletinModel getBulletinById(String bulletinId) throws Exception{
        String url = "odata/detailGroupBulletin?$format=json";
        JSONObject params = new JSONObject();
        params.put("bulletinId", bulletinId);
        JSONObject d = HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, params, null);
        JSONObject getEsServiceList = new JSONObject(d.getString("detailGroupBulletin"));
        DataResult<String> dataResult = new DataResult<>();
        dataResult.init(getEsServiceList);
        if(dataResult.isS()){
            // The result R is itself JSON text, parsed again and copied into a new BulletinModel
            // by ModelHelper.fill; this method does not save the model.
            JSONObject jsonObject = new JSONObject(dataResult.getR());
            BulletinModel model = new BulletinModel();
            ModelHelper.fill(model, jsonObject);
            return model;
        }else{
            throw new CustomException(dataResult.getM());
        }
    }
    //endregion

    //region 应用

    public static List<DAccountModel> getAccounts() throws Exception{
        // Returns the list from the local query geAllQuery(null); no server request is made.
        return DAccountModel.geAllQuery(null).queryList();
    }

    public static void setAccountNoDisturbing(String accountId, boolean value) throws Exception{
        JSONObject params = new JSONObject();
        params.put("serviceId", accountId);
        // true is sent as "1" and false as "0"; a failed reply raises ServiceSMRException rather
        // than CustomException.
        params.put("notifySetting", value ? "1" : "0");

        JSONObject d = HttpRequestClient.doRequest("odata/setServicNoNotify?$format=json", HttpRequest.HttpType.POST, params, null, 3, null, true);
        DataResult<Object> dataResult = new DataResult<>(d.getString("setServicNoNotify"));

        if(!dataResult.isS()){
            throw new ServiceSMRException(dataResult.getM());
        }
    }

    /**
     * The server follow runs first with account type 3, so if it throws the local account is left
     * untouched. Only then is the account synced, flagged as followed and saved. DAccountModel
     * observers are notified after the save.
     */
    public static DAccountModel attentAccount(String accountId) throws Exception {
        ContactBusiness.remoteAttent(3, accountId);
        DAccountModel accountModel = ModuleApiManager.getContactApi().syncAccountData(accountId);
        accountModel.setFollow(true);
        accountModel.save();
        Model.notifyDChange(DAccountModel.class);

        return accountModel;
    }

    /**
     * Mirrors attentAccount: remote cancel with type 3, then sync, clear the follow flag, save and
     * notify.
     */
    public static void unAttentAccount(String accountId) throws Exception {
        ContactBusiness.remoteUnAttent(3, accountId);
        DAccountModel accountModel = ModuleApiManager.getContactApi().syncAccountData(accountId);
        accountModel.setFollow(false);
        accountModel.save();
        Model.notifyDChange(DAccountModel.class);
    }

    public static void remoteAttent(int type,String id) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountType", type);
        jsonObject.put("accountInstanceId", id);

        // The followAccount field of the reply is wrapped in a DataResult, and a non-success
        // throws CustomException with the server message.
        DataResult<JSONObject> dataResult = new DataResult<JSONObject>(HttpRequestClient.doRequest("odata/followAccount?$format=json", HttpRequest.HttpType.POST, jsonObject,
                null).getString("followAccount"));
        if (!dataResult.isS()){
            throw new CustomException(dataResult.getM());
        }
    }

    public static void remoteUnAttent(int type,String id) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountType", type);
        jsonObject.put("accountInstanceId", id);

        new DataResult<JSONObject>(HttpRequestClient.doRequest("odata/cancelFollowAccount?$format=json", HttpRequest.HttpType.POST, jsonObject,
                null).getString("cancelFollowAccount"));
    }

    //endregion

    //region 收藏相关

    public static void remoteFavorite(int type,String[] ids) throws Exception{
        // Each id becomes its own entry, e.g. type 1 with ids a and b gives markedUsers as the
        // text [{"instanceType":1,"instanceId":"a"},{"instanceType":1,"instanceId":"b"}].
        JSONObject jsonObject = new JSONObject();

        JSONArray xingbiaoUsers = new JSONArray();
        for (String id : ids){
            JSONObject item = new JSONObject();
            item.put("instanceType", type);
            item.put("instanceId", id);
            xingbiaoUsers.put(item);
        }
        jsonObject.put("markedUsers", xingbiaoUsers.toString());
        HttpRequestClient.doRequest("odata/createMarkedUsers?$format=json",
                HttpRequest.HttpType.POST, jsonObject, null, 3, null, true);
    }

    /**
     * Unlike remoteFavorite, all ids share one entry, e.g. type 1 with ids a and b gives
     * [{"instanceType":1,"instanceIds":["a","b"]}].
     */
    public static void remoteUnFavorite(int type,String[] ids) throws Exception{
        JSONObject jsonObject = new JSONObject();
        JSONArray xingbiaoUsers = new JSONArray();

        JSONObject typeObject = new JSONObject();
        typeObject.put("instanceType", type);

        JSONArray xingbiaoInstanceIds = new JSONArray();
        // The ids array is attached before it is filled; the ids still reach the request because
        // typeObject holds this same array and is serialized only at toString.
        typeObject.put("instanceIds", xingbiaoInstanceIds);
        for (String id : ids){
            xingbiaoInstanceIds.put(id);
        }
        xingbiaoUsers.put(typeObject);

        jsonObject.put("markedUsers", xingbiaoUsers.toString());
        HttpRequestClient.doRequest("odata/deleteMarkedUsers?$format=json", HttpRequest.HttpType.POST, jsonObject, null, 3, null, true);
    }

    /**
     * The local row is marked, saved and its content URI notified right away. The server call runs
     * on the io scheduler with EmptyNextAction and EmptyThrowableAction as handlers and is not
     * awaited, so the method returns before the server answers.
     */
    public static void favoriteUser(DUserModel userModel) {
        userModel.setMarked(true);
        userModel.save();
        ContactService.favoriteUser(userModel.getUserId())
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyNextAction(), new EmptyThrowableAction());
        Uri uri = ContentProvider.createDUri(DUserModel.class, userModel.getUserId());
        BaseApplication.Instance.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Same order as favoriteUser, with the mark cleared instead of set.
     */
    public static void unFavoriteUser(DUserModel userModel) {
        userModel.setMarked(false);
        userModel.save();
        ContactService.unFavoriteUser(userModel.getUserId())
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyNextAction(), new EmptyThrowableAction());
        Uri uri = ContentProvider.createDUri(DUserModel.class, userModel.getUserId());
        BaseApplication.Instance.getContentResolver().notifyChange(uri, null);
    }

    //endregion

    //region 群操作

    /**
     * 是否是群拥有者
     * @param groupModel
     * @return
     */
    public static boolean isGroupOwner(DGroupModel groupModel){
        // Compares the stored owner id with the logged-in user's id; getOwnerId must return
        // non-null for this call.
        return groupModel.getOwnerId()
                .equals(ModuleApiManager.getAuthApi()
                .getLoginInfo()
                .getUserId());
    }

    /**
     * 是否是群管理员
     * @param groupModel
     * @return
     */
    public static boolean isGroupAdmin(DGroupModel groupModel){
        return groupModel
                .isAdmin(ModuleApiManager.getAuthApi()
                .getLoginInfo()
                .getUserId());
    }

    /**
     * 清除本地数据库中在uam中不存在的数据
     * @param jsonObject
     * @throws JSONException
     */
    public static void clearUam(JSONObject jsonObject) throws JSONException {
        //清理UAM不存在的数据
       if(jsonObject.has("notExistObjects")){
           // For a reply such as {"notExistObjects":{"User":["u1","u2"]}}, the local DUserModel
           // rows for u1 and u2 are deleted with one DELETE each. When either key is missing
           // nothing is removed, and other entries under notExistObjects are ignored.
           JSONObject notExistObjects = jsonObject.getJSONObject("notExistObjects");
           if(notExistObjects.has("User")){
               JSONArray userIds = notExistObjects.getJSONArray("User");
               for(int i = 0, len = userIds.length(); i < len; i++){
                   String userId = userIds.getString(i);
                   new Delete()
                           .from(DUserModel.class)
                           .where(DUserModel_Table.userId.eq(userId))
                           .execute();
               }
           }
        }
    }

    /**
     * Adds users to an existing group through the updateGroup endpoint, sending only the groupId
     * plus one add action per user; a null list sends an empty users array.
     */
    public static JSONObject joinGroup(String groupId,
                                       List<String> addUsers) throws Exception{
        DataResult<String> dataResult = new DataResult<>();
        // Presets the localized failure text as the message before init reads the reply.
        dataResult.setM(UITools.getLocaleTextResource(R.string.handle_fail));
        String url = "odata/updateGroup?$format=json";
        JSONObject param = new JSONObject();
        JSONObject groupWrap = new JSONObject();
        JSONObject group = new JSONObject();
        JSONArray users = new JSONArray();
        // group and users are attached before being filled; the later puts still reach the request
        // because groupWrap holds these same objects and is serialized only at toString.
        groupWrap.put("group", group);
        groupWrap.put("users", users);
        group.put("groupId", groupId);
        if(addUsers != null){
            for(String id : addUsers){
                JSONObject userObject = new JSONObject();
                userObject.put("userId", id);
                userObject.put("action", "add");
                users.put(userObject);
            }
        }

        // The wrapper is sent as a JSON string under group, and the request body is the string
        // form of param, sent with PUT.
        param.put("group", groupWrap.toString());
        JSONObject d = HttpRequestClient.doRequest(url, HttpRequest.HttpType.PUT, param.toString(), null);
        dataResult.init(d.getString("updateGroup"));
        if(dataResult.isS()){
            // On success a group-changed broadcast goes out for this group, and the result R is
            // returned parsed as JSON.
            DGroupModel.sendGroupChangedBroadcast(groupId);
            return new JSONObject(dataResult.getR());
        }else{
            throw new CustomException(dataResult.getM());
        }
    }

    /**
     * Sends the editable group fields from groupModel and one entry per user, adds before
     * removals, e.g. addUsers [a] and removeUsers [b] give users
     * [{"userId":"a","action":"add"},{"userId":"b","action":"del"}].
     */
    public static JSONObject updateGroup(DGroupModel groupModel, List<String> addUsers, List<String> removeUsers) throws Exception{
        DataResult<String> dataResult = new DataResult<>();
        dataResult.setM(UITools.getLocaleTextResource(R.string.handle_fail));
        String url = "odata/updateGroup?$format=json";
        JSONObject param = new JSONObject();
        JSONObject groupWrap = new JSONObject();
        JSONObject group = new JSONObject();
        JSONArray users = new JSONArray();
        groupWrap.put("group", group);
        groupWrap.put("users", users);
        group.put("groupId", groupModel.getGroupId());
        group.put("name", groupModel.getName());
        group.put("memo", groupModel.getNotes());
        group.put("icon", groupModel.getAvatar());
        group.put("isPublic", groupModel.isPublic());
        group.put("relatedAccountId", groupModel.getRelatedAccountId());
        if(addUsers != null){
            for(String id : addUsers){
                JSONObject userObject = new JSONObject();
                userObject.put("userId", id);
                userObject.put("action", "add");
                users.put(userObject);
            }
        }
        if(removeUsers != null){
            for(String id : removeUsers){
                JSONObject userObject = new JSONObject();
                userObject.put("userId", id);
                userObject.put("action", "del");
                users.put(userObject);
            }
        }

        param.put("group", groupWrap.toString());
        JSONObject d = HttpRequestClient.doRequest(url, HttpRequest.HttpType.PUT, param.toString(), null);
        dataResult.init(d.getString("updateGroup"));
        if(dataResult.isS()){
            DGroupModel.sendGroupChangedBroadcast(groupModel.getGroupId());
            return new JSONObject(dataResult.getR());
        }else{
            throw new CustomException(dataResult.getM());
        }
    }

    /**
     * Names the new group after at most the first three selected people, e.g. selecting Ann, Bo,
     * Cy and Di gives groupName "Ann,Bo,Cy", and creates it with isThirdGroup false.
     */
    public static DGroupModel createGroup(final ArrayList<SelectorModel> selectedList) throws Throwable {
        ArrayList<String> names = new ArrayList<>();
        for(SelectorModel selectorModel : selectedList) {
            if(names.size() == 3) break;
            names.add(selectorModel.getName());
        }
        Properties params = new Properties();
        params.put("groupName", ArrayUtil.join(names, ","));
        // isPublic is stored as the Integer 0; Properties.getProperty returns only String values,
        // so the overload below falls back to its default "0" for it.
        params.put("isPublic", 0);

        return createGroup(selectedList, params, false);
    }

    /**
     * Builds the group and member list, posts them as one form field, then syncs the created group
     * locally and returns it reloaded from there. Any failure is printed and rethrown.
     */
    public static DGroupModel createGroup(final ArrayList<SelectorModel> selectedList, Properties params, boolean isThirdGroup) throws Throwable {
        try {
            DataResult<String> dataResult = new DataResult<>();
            String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId();
            List<DGroupUserRelationModel> newRelaGroupDUserModels = new ArrayList<>();
            String url = "odata/createGroup?$format=json";
            JSONObject param = new JSONObject();
            JSONObject group = new JSONObject();
            JSONArray users = new JSONArray();
            param.put("group", group);
            param.put("users", users);
            group.put("isPublic", params.getProperty("isPublic", "0"));
            group.put("type", 1);
            group.put("isThirdGroup", isThirdGroup ? 1 : 0);
            group.put("owner", loginUserId);
            // A missing groupName falls back to the localized unnamed-group text.
            group.put("name", params.getProperty("groupName", UITools.getLocaleTextResource(R.string.unnamed_group)));
            for(SelectorModel selectorModel : selectedList){
                DGroupUserRelationModel m = new DGroupUserRelationModel();
                m.setUserId(selectorModel.getId());
                // The logged-in user, when among the selected, gets role 2 and everyone else 0.
                // isOwner and isAdmin below are read back from the relation model, so the role
                // must be set before them.
                m.setMemberRole(loginUserId.equals(selectorModel.getId())
                        ? 2
                        : 0);
                m.setName(selectorModel.getName());
                newRelaGroupDUserModels.add(m);

                JSONObject userObject = new JSONObject();
                userObject.put("userId", m.getUserId());
                userObject.put("isOwner", m.isOwner());
                userObject.put("isAdmin", m.isAdmin());
                users.put(userObject);
            }
            List<FormItem> formItems = new ArrayList<>();
            // Unlike updateGroup, group and users are nested objects inside param, and the whole
            // param goes as the text of a single form field named group.
            formItems.add(new StringFormItem("group", param.toString()));
            JSONObject d = HttpRequestClient.doRequest(url, HttpRequest.HttpType.FORM, formItems, null);

            dataResult.init(d.getString("createGroup"));
            if(!dataResult.isS()){
                throw new CustomException(dataResult.getM());
            }
            JSONObject createGroup = new JSONObject(dataResult.getR());
            // The parsed model supplies the group id; the value returned is the one read by
            // DGroupModel.getById after syncGroupData, not this parsed object.
            DGroupModel groupModel = GsonFactory.getGson().fromJson(createGroup.toString(), DGroupModel.class);
            groupModel.setLastUpdatedDateOnServer(groupModel.getLastUpdatedDate());
            ModuleApiManager.getContactApi().syncGroupData(groupModel.getGroupId());
            groupModel = DGroupModel.getById(groupModel.getGroupId());
            return groupModel;
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }

    //endregion

}
