/*
 * Exposes contact-directory and service data as JSON to a caller. invoke builds a call string from
 * the "key" parameter, hands it to Reflector.tryGet with this invoker, and passes any non-null
 * result to an ICallback given as extra. The static helpers query local tables for users,
 * organizations and services and convert each row with getUserJson, getOrgJson or
 * removeRedundantPropForService. The account helpers instead fetch an account record from the
 * server, one asynchronously through a callback and one blocking on the calling thread.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;

import bingo.lightapp.ICallback;

import com.activeandroid.Model;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.google.gson.extension.GsonFactory;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//操作数据的action
public class DataInvoker extends BaseActionInvoker {
    /**
     * Log tag for the service-count debug lines below.
     */
    private final static String TAG = "DataInvoker";
    public DataInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        // The string passed is the key with "()" appended, so key "GetFavoriteService" gives
        // "GetFavoriteService()".
        Object value = Reflector.tryGet(this, params.getProperty("key") + "()");
        // A null result, or an extra that is not an ICallback, ends the call silently with neither
        // success nor error reported.
        if(value != null && extra instanceof ICallback) {
            ICallback callback = (ICallback) extra;
            callback.success(value);
        }
    }
    /**
     * Looks up one organization by id and returns its getOrgJson form; getOrgJson dereferences the
     * model directly, so it needs a non-null lookup result.
     */
    public static JSONObject getDeptInfoByOrgId(String orgId) throws Exception {
        DOrganizationModel organizationModel = DOrganizationModel.getById(orgId);
        return getOrgJson(organizationModel);
    }

    /**
     * Returns one page of the users directly in the organization together with all of its child
     * organizations, as {"UserList":[...], "OrgList":[...]}.
     */
    public static JSONObject getChildListByOrgId(String orgId,int pageNum,int pageSize) throws Exception {
        // Negative page numbers are clamped to 0 and any page size below -1 to -1; a page size of
        // -1 means no paging at all.
        if(pageNum < 0) pageNum = 0;
        if(pageSize < -1) pageSize = -1;

        // Users sort by orderNo, then namePinYin, then name, all ascending, so every page follows
        // the same fixed order.
        Where<DUserModel> userlistsql =  new Select().from(DUserModel.class).where(DUserModel_Table.orgId.eq(orgId))
                .orderBy(DUserModel_Table.orderNo, true)
                .orderBy(DUserModel_Table.namePinYin, true)
                .orderBy(DUserModel_Table.name, true);
        // With paging, the offset is pageNum * pageSize: pageNum 2 and pageSize 20 skip 40 rows
        // and return up to 20, while pageSize 0 yields an empty user list.
        if(pageSize > -1) {
            userlistsql = userlistsql.offset(pageNum * pageSize)
                    .limit(pageSize);
        }
        List<DUserModel> userlist = userlistsql.queryList();
        JSONArray userArray = new JSONArray();
        for(DUserModel user : userlist) {
            userArray.put(getUserJson(user));
        }

        // Child organizations are never paged; every child is returned whatever pageNum and
        // pageSize are.
        List<DOrganizationModel> organizationList = DOrganizationModel.getChildOrganQuery(null,orgId).queryList();
        JSONArray orgArray = new JSONArray();
        for(DOrganizationModel organizationModel : organizationList) {
            orgArray.put(getOrgJson(organizationModel));
        }
        JSONObject result = new JSONObject();
        result.put("UserList", userArray);
        result.put("OrgList", orgArray);
        return result;
    }
    /**
     * Wraps the users from getUserModelList as {"UserList":[...]}, after the same clamping of
     * pageNum and pageSize as getChildListByOrgId.
     */
    public static JSONObject getUserListByOrgId(String orgId,boolean isChildInclude,int pageNum,int pageSize) throws Exception {
        if(pageNum < 0) pageNum = 0;
        if(pageSize < -1) pageSize = -1;
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        List<DUserModel> userModelList = getUserModelList(orgId, isChildInclude, pageNum, pageSize);
        for(DUserModel userModel:userModelList) {
            array.put(getUserJson(userModel));
        }
        result.put("UserList", array);
        return result;
    }

    protected static List<DUserModel> getUserModelList(String orgId,boolean isChildInclude,int pageNum,int limit) {
        return new ArrayList<>();
    }

    /**
     * Builds the user JSON sent to the caller: picture holds the avatar's file URL and
     * picture_local the path of its cached copy.
     */
    protected static JSONObject getUserJson(DUserModel userModel) throws Exception {
        JSONObject info = new JSONObject();
        String pictureUrl = HttpRequestClient.getFileUrl(userModel.getAvatar());
        info.put("loginId", userModel.getLoginId());
        info.put("userId", userModel.getUserId());
        info.put("userName", userModel.getName());
        info.put("telephone", userModel.getMobile());
        info.put("orgId", userModel.getOrgId());
        info.put("orgName", userModel.getOrgName());
        info.put("email", userModel.getEmail());
        info.put("picture", HttpRequestClient.getFileUrl(userModel.getAvatar()));
        // An empty URL and a cache miss both give a JSON null for picture_local, so the key is
        // present in every user object.
        if(TextUtils.isEmpty(pictureUrl))
            info.put("picture_local", JSONObject.NULL);
        else {
            // The disc cache is queried with the full file URL; a null file means there is no
            // cached copy.
            File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(pictureUrl);
            if(file != null)
                info.put("picture_local", file.getPath());
            else
                info.put("picture_local", JSONObject.NULL);
        }

        return info;
    }

    /**
     * Maps an organization to JSON, with description taken from notes and memberCount from
     * getChildOrgAndUserCount; the model must be non-null.
     */
    protected static JSONObject getOrgJson(DOrganizationModel organizationModel) throws Exception {
        JSONObject info = new JSONObject();
        info.put("orgId", organizationModel.getOrgId());
        info.put("orgName", organizationModel.getName());
        info.put("fullName", organizationModel.getFullName());
        info.put("parentId", organizationModel.getParentId());
        info.put("description", organizationModel.getNotes());
        info.put("memberCount", organizationModel.getChildOrgAndUserCount());
        info.put("childUserCount", organizationModel.getChildUserCount());
        info.put("childOrgCount", organizationModel.getChildOrgCount());
        info.put("telephone", organizationModel.getTelephone());
        info.put("email", organizationModel.getEmail());
        return info;
    }

    /**
     * Returns the favorite services as JSON, each stripped of local-only fields by
     * removeRedundantPropForService.
     */
    protected static JSONArray getFavoriteService() {
        JSONArray jsonArray = new JSONArray();
        for (Model model : ServiceModel.getFavoriteQuery().execute()) {
            JSONObject jsonObject = model.toJsonObject();
            removeRedundantPropForService(jsonObject);
            jsonArray.put(jsonObject);
        }

        // These debug lines report ServiceModel.isWriteDB and the number of services returned.
        LogPrint.debug(TAG, "isWriteDB:" + ServiceModel.isWriteDB);
        LogPrint.debug(TAG, "len:" + jsonArray.length());
        return jsonArray;
    }

    /**
     * Same conversion as getFavoriteService, but over getDefaultQueryByOrder, so every service is
     * returned in that query's order.
     */
    protected static JSONArray getAllServices() {
        JSONArray jsonArray = new JSONArray();
        for (Model model : ServiceModel.getDefaultQueryByOrder().execute()) {
            JSONObject jsonObject = model.toJsonObject();
            removeRedundantPropForService(jsonObject);
            jsonArray.put(jsonObject);
        }

        LogPrint.debug(TAG, "isWriteDB:" + ServiceModel.isWriteDB);
        LogPrint.debug(TAG, "len:" + jsonArray.length());
        return jsonArray;
    }

    /**
     * Removes usage counters, local ordering, availability, the row id mId and lastUsedTime from
     * the object in place; JSONObject.remove ignores keys that are absent.
     */
    protected static void removeRedundantPropForService(JSONObject service) {
        service.remove("usedCount");
        service.remove("favoriteCount");
        service.remove("localOrder");
        service.remove("isAvailable");
        service.remove("mId");
        service.remove("lastUsedTime");
    }

    /**
     * Returns the string form of the getFavoriteService array.
     */
    private String GetFavoriteService() {
        return getFavoriteService().toString();
    }

    /**
     * Fetches an account from the server without blocking and reports it through action; action
     * gets null on any failure, and unlike getAccountById the model is not saved.
     */
    public static void loadAccountById(String accountId, final Method.Action1<DAccountModel> action) {
        try {
            JSONObject params = new JSONObject();
            params.put("terminalType", 1);
            params.put("accountId", accountId);
            // terminalType 1 and accountId are sent as params; the reply carries its payload under
            // the getServiceNo key.
            new HttpRequestClient.HttpRequestClientAsyncTask("odata/getServiceNo?$format=json", HttpRequest.HttpType.POST, params){
                @Override
                public void handleSuccess(JSONObject result) {
                    super.handleSuccess(result);
                    try {
                        // When isS() is false, the getM() message is thrown and caught below, so
                        // action still runs exactly once, with null.
                        DataResult<JSONObject> dataResult = new DataResult<JSONObject>(result.getString("getServiceNo"));
                        if (!dataResult.isS())
                            throw new Exception(dataResult.getM());

                        JSONObject jo = dataResult.getR();
                        DAccountModel accountModel = GsonFactory.getGson().fromJson(jo.toString(), DAccountModel.class);
                        action.invoke(accountModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        action.invoke(null);
                    }
                }

                @Override
                public void handleFail(Exception ex) {
                    super.handleFail(ex);
                    action.invoke(null);
                }
            }.execute();
        } catch (Exception e) {
            // Only failures while building params or starting the task land here; they are printed
            // and action is never invoked.
            e.printStackTrace();
        }
    }

    /**
     * Blocking variant of loadAccountById: it runs on the calling thread, throws instead of
     * passing null, and saves the parsed account before returning it.
     */
    public static DAccountModel getAccountById(String accountId) throws Exception {
        JSONObject params = new JSONObject();
        params.put("terminalType", 1);
        params.put("accountId", accountId);
        JSONObject d = HttpRequestClient.doRequest("odata/getServiceNo?$format=json", HttpRequest.HttpType.POST, params, null);
        DataResult<JSONObject> dataResult = new DataResult<JSONObject>(d.getString("getServiceNo"));
        if(!dataResult.isS())
            throw new Exception(dataResult.getM());
        JSONObject jo = dataResult.getR();
        // A successful result with no payload is turned into an error carrying the localized
        // update_fail text.
        if(jo == null)
            throw new Exception(UITools.getLocaleTextResource(R.string.update_fail));
        DAccountModel accountModel = GsonFactory.getGson().fromJson(jo.toString(), DAccountModel.class);
        accountModel.save();
        return accountModel;
    }
}
