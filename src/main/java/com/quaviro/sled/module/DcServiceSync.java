/*
 * Mirrors the server's service list, the user's favorite services and the service categories from
 * OData endpoints (via HttpRequestClient) into the ActiveAndroid ServiceModel and
 * ServiceCategoryModel tables. syncFavoritedService and syncAllService are standalone upserts;
 * each runs in one transaction and then notifies ContentProvider observers of ServiceModel.
 * syncService runs sync() and then syncCategory(). sync merges the full list with the favorites,
 * with favorites winning by id, and assigns local display orders. It then saves the merge, deletes
 * rows the server no longer returns, unfavorites some recommended entries on the server in the
 * background, and posts the ordered favorites on EventBus. Failures are caught and reported as
 * false, except in syncService, which reports true either way.
 */
package com.quaviro.sled.module;

import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.dao.ServerOrderComparator;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataWrapper;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.ServiceCategoryModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.utils.LogPrint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class DcServiceSync {

    protected static final String TAG = DcServiceSync.class.getName();

    /**
     * Marker substrings searched for inside a service's description: mDescription flags
     * recommended services to drop from favorites, and mHideApp flags services to hide from both
     * lists.
     */
    private final static String mDescription =  "默认不显示";
    private final static String mHideApp    =  "隐藏应用";

    /**
     * Ascending by localOrder. favorite() uses it to renumber existing favorites in their current
     * local order.
     */
    private static Comparator<ServiceModel> mLocalComparator = new Comparator<ServiceModel>() {
        public int compare(ServiceModel o1, ServiceModel o2) {
            return o1.getLocalOrder() - o2.getLocalOrder();
        }
    };

    /**
     * Upserts every service returned by the favorites endpoint with favorite set to true, after
     * resetFavorite has run in the same transaction. The reset and the re-marking therefore commit
     * or roll back together. Any failure returns false.
     */
    public static boolean syncFavoritedService() {
        try {
            LogPrint.error(TAG, "UPDATE_SERVICE");
            long start = System.currentTimeMillis();
            LogPrint.error(TAG, "HTTP_BEGIN:" + System.currentTimeMillis());
            String url = "odata/getMyEsFavorites?terminalType=1&$format=json";
            JSONObject d =  HttpRequestClient.doRequest(url);
            DataResult<JSONArray> dataResult = new DataResult<JSONArray>(d.getString("getMyEsFavorites"));
            long end = System.currentTimeMillis();
            LogPrint.error(TAG, "HTTP_END:" + System.currentTimeMillis());
            LogPrint.error(TAG, "HTTP_TIME:" + (end - start));
            // The success flag is checked before any database work, so a server-side error leaves
            // the table untouched.
            if (!dataResult.isS()) {
                throw new Exception(dataResult.getM());
            }
            try {
                start = System.currentTimeMillis();
                LogPrint.error(TAG, "DB_BEGIN:" + System.currentTimeMillis());
                ActiveAndroid.beginTransaction();
                ServiceModel.resetFavorite();
                LogPrint.debug(TAG, "length:" + dataResult.getR().length());
                int len = dataResult.getR().length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = dataResult.getR().getJSONObject(i);
                    String id = jsonObject.getString("id");
                    // Reusing the stored row by id updates it in place, so repeated syncs do not
                    // create duplicate rows.
                    ServiceModel serviceModel = ServiceModel.getById(id);
                    if(serviceModel == null){
                        serviceModel = new ServiceModel();
                    }
                    if (serviceModel != null) {
                        serviceModel.loadFromJSONObject(jsonObject);
                        serviceModel.setFavorite(true);
                        serviceModel.save(false);
                    }
                }
                // This must be reached before the finally block's endTransaction, otherwise all
                // the changes made since resetFavorite are rolled back.
                ActiveAndroid.setTransactionSuccessful();
                end = System.currentTimeMillis();
                Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(ServiceModel.class, null), null);
                LogPrint.error(TAG, "DB_END:" + System.currentTimeMillis());
                LogPrint.error(TAG, "DB_TIME:" + (end - start));
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                ActiveAndroid.endTransaction();
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Full-list sync. Every row is first marked unavailable, each returned service is marked
     * available (and favorite when recommend is 1), and clearUnAvailable then removes rows this
     * response did not mention.
     */
    public static boolean syncAllService() {
        try {
            String url = "odata/getEsServiceList?terminalType=1&$format=json";
            JSONObject d =  HttpRequestClient.doRequest(url);
            DataResult<JSONArray> dataResult = new DataResult<JSONArray>(d.getString("getEsServiceList"));
            if(!dataResult.isS()){
                throw new Exception(dataResult.getM());
            }
            JSONArray results = dataResult.getR();
            // The transaction begins outside the inner try, so the finally's endTransaction always
            // pairs with a begun transaction.
            ActiveAndroid.beginTransaction();
            try{
                ServiceModel.resetAvailable();
                int len = results.length();
                for(int i = 0; i < len; i++){
                    JSONObject jsonObject = results.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    ServiceModel model = ServiceModel.getById(id);
                    if(model == null){
                        model = new ServiceModel();
                    }
                    // Fields are filled through ModelHelper.fill here, not loadFromJSONObject as
                    // in the other sync paths.
                    ModelHelper.fill(model, jsonObject);
                    if(model.getRecommend() == 1)
                        model.setFavorite(true);
                    model.setAvailable(true);
                    model.save(false);
                }
                // This must run after the loop, so that only rows missing from this response are
                // still unavailable when it runs.
                ServiceModel.clearUnAvailable();
                ActiveAndroid.setTransactionSuccessful();
                Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(ServiceModel.class, null), null);
            }
            catch (Exception e){
                e.printStackTrace();
                // Rethrown after logging so the outer catch turns it into false; the finally still
                // rolls the transaction back.
                throw e;
            }
            finally {
                ActiveAndroid.endTransaction();
            }
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * If sync() throws, syncCategory() is skipped. The caller gets true either way, so errors are
     * visible only in the log.
     */
    public static boolean syncService() {
        Log.i(TAG, "#syncService");
        try {
            sync();
            syncCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private static void sync() throws Exception {
        // Snapshot of the table before this sync writes anything. An empty snapshot marks a first
        // run for shouldUnFavorites.
        List<ServiceModel> olds = ServiceModel.getAll();
        Log.i(TAG, "#sync 本地数据：" + olds.size());
        List<ServiceModel> all = getAllService();
        all = allModel(all);
        List<ServiceModel> myFavorite = getMyEsFavorites();
        myFavorite = favorite(myFavorite);

        List<ServiceModel> result = new ArrayList<>();
        // Favorites are merged after the full list, so the favorite copy of an id replaces the
        // list copy. For example, all [A, B] and favorites [B'] give [A, B'].
        result = addToResult(addToResult(result, all), myFavorite);

        // This runs before the saves, so the favorite=false it sets on matched models is persisted
        // by the loop below.
        List<ServiceModel> shouldUnFavoriteServices = shouldUnFavorites(olds, result);

        // The hot/new flags are derived before the saves so that they are stored along with each
        // model.
        dealIsHotOrIsNew(result);
        dealIsHotOrIsNew(myFavorite);

        ActiveAndroid.beginTransaction();
        List<String> localIds = new ArrayList<>();
        for (ServiceModel model : result) {
            Log.i(TAG, "#sync 所有网络数据 status = " + model.getStatus()
                    + " and sm.name = " + model.getName()
                    + " and sm.recommend = " + model.getRecommend()
                    + " and desc = " + model.getDescription()
                    + " and favorite = " + model.isFavorite());
            model.save();
            localIds.add(model.getId());
        }
        // This runs inside the same transaction as the saves, so rows whose ids are absent from
        // the merged result are deleted atomically with the upserts.
        removeDisableService(localIds);
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();

        // 取消默认不显示的推荐应用的收藏
        unFavoriteService(olds, shouldUnFavoriteServices);

        // Favorites are put into local display order before being posted.
        Collections.sort(myFavorite, new Comparator<ServiceModel>() {
            @Override
            public int compare(ServiceModel lhs, ServiceModel rhs) {
                return lhs.getLocalOrder() - rhs.getLocalOrder();
            }
        });

        // 隐藏应用的本地状态改为不可用，并从结果中移除
        List<ServiceModel> hideApp = getHideApp(result);
        result.removeAll(hideApp);  // 应用中心数据
        myFavorite.removeAll(hideApp);  // 常用应用数据

        // Subscribers receive the favorites as a List<ServiceModel>, already sorted by localOrder
        // and without hidden services.
        EventBus.getDefault().post(myFavorite);  // 同步数据刷新界面
    }

    /**
     * Sends an unfavorite request for each model on a new thread, so sync() returns without
     * waiting. Each request's failure is caught separately, so one failure does not stop the rest.
     */
    private static void unFavoriteService(List<ServiceModel> olds, final List<ServiceModel> models) {
        Log.i(TAG, "#unFavoriteService models.size = " + models.size());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ServiceModel model : models) {
                    Log.i(TAG, "#unFavoriteService name = " + model.getName()
                            + " and recommend = " + model.getRecommend() + " and desc = " + model.getDescription());
                    try {
                        ModuleApiManager.getDiscoveryApi().favoriteService(model, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // 取消隐藏应用的status
    private static List<ServiceModel> getHideApp(List<ServiceModel> models) {
        // Matches are saved immediately with status 0. This happens outside sync()'s transaction,
        // which has already ended by this point.
        if (models == null || models.isEmpty()) {
            return null;
        }
        List<ServiceModel> result = new ArrayList<>();
        for (ServiceModel serviceModel : models) {
            String des = serviceModel.getDescription();
            if (TextUtils.isEmpty(des)) continue;
            if (des.contains(mHideApp)) {
                serviceModel.setStatus(0);
                serviceModel.save();
                result.add(serviceModel);
            }
        }
        return result;
    }

    /**
     * Sets hot and new from substrings of the description. Models with an empty description are
     * skipped and keep their current flags; getAllService clears these flags when the JSON has no
     * description.
     */
    private static void dealIsHotOrIsNew(List<ServiceModel> serviceModels) {
        if (serviceModels.isEmpty())
            return;
        for (int n = 0; n < serviceModels.size(); n++) {
            ServiceModel serviceModel = serviceModels.get(n);
            if (TextUtils.isEmpty(serviceModel.getDescription())) continue;
            serviceModel.setHot(serviceModel.getDescription().contains("热门"));
            serviceModel.setNew(serviceModel.getDescription().contains("新应用"));
        }
    }

    /**
     * Picks favorites to drop: favorite, recommend 1, and a description containing mDescription. A
     * manual favorite protects a model except on a first run (olds empty), and an empty
     * description always skips. Matches get favorite=false here and are returned for the
     * server-side unfavorite.
     */
    private static List<ServiceModel> shouldUnFavorites(List<ServiceModel> olds, List<ServiceModel> models) {
        if (models == null || models.isEmpty()) {
            return null;
        }
        List<ServiceModel> result = new ArrayList<>();
        for (ServiceModel serviceModel : models) {
            if ((!olds.isEmpty() && serviceModel.isManuallyFavorite())
                    || TextUtils.isEmpty(serviceModel.getDescription())) continue;
            if (serviceModel.isFavorite()
                    && serviceModel.getRecommend() == 1
                    && serviceModel.getDescription().contains(mDescription)) {
                serviceModel.setFavorite(false);
                result.add(serviceModel);
            }
        }
        return result;
    }

    /**
     * Deletes every stored row whose id is not in localIds. For example, stored {A, B, C} with ids
     * [A, C] deletes B.
     */
    private static void removeDisableService(List<String> localIds) {
        List<ServiceModel> locals = ServiceModel.getAll();
        Log.i(TAG, "#sync all locals.sie = " + locals.size());
        for (String id : localIds) {
            for (ServiceModel local : locals) {
                if (id.equals(local.getId())) {
                    // Removing an element and then breaking immediately means iteration never
                    // continues over the modified list.
                    locals.remove(local);
                    break;
                }
            }
        }
        // locals中剩余的都需要删除
        for (ServiceModel local : locals) {
            local.delete();
        }
        Log.i(TAG, "#sync after locals.sie = " + locals.size());
    }

    // 以结果为标准
    private static List<ServiceModel> addToResult(List<ServiceModel> result, List<ServiceModel> adds) {
        // For each added item, the existing entry with the same id is dropped and the item is
        // appended, so the last copy wins and replaced entries move to the end. The passed list is
        // mutated and returned.
        for (ServiceModel add : adds) {
            for (ServiceModel model : result) {
                if (add.getId().equals(model.getId())) {
                    result.remove(model);
                    break;
                }
            }
            result.add(add);
        }
        return result;
    }

    // 获取所有应用
    private static List<ServiceModel> getAllService() throws Exception {
        // Builds unsaved models for the whole service list. Stored rows are reused by id so that
        // fields the JSON lacks keep their local values.
        List<ServiceModel> result = new ArrayList<>();
        String url = "odata/getEsServiceList?terminalType=1&$format=json";
        JSONObject d =  HttpRequestClient.doRequest(url);
        DataWrapper<JSONArray> dataWrapper = new DataWrapper<>(d.getString("getEsServiceList"));
        if (!dataWrapper.isS()) {
            throw new Exception(dataWrapper.getM());
        }
        Log.i(TAG, "#getAllService r = " + dataWrapper.getR());

        try {
            int len = dataWrapper.getR().length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = dataWrapper.getR().getJSONObject(i);
                String id = jsonObject.getString("id");
                ServiceModel serviceModel = ServiceModel.getById(id);
                if (serviceModel == null) {
                    serviceModel = new ServiceModel();
                }
                serviceModel.loadFromJSONObject(jsonObject);
                // When the JSON has no description, the description and the hot/new flags are
                // reset explicitly, so values left over from an earlier sync do not survive.
                if (!jsonObject.has("description")) {
                    serviceModel.setDescription("");
                    serviceModel.setNew(false);
                    serviceModel.setHot(false);
                }
                result.add(serviceModel);
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    // 获取常用应用
    private static List<ServiceModel> getMyEsFavorites() {
        List<ServiceModel> result = new ArrayList<>();
        try {
            String url = "odata/getMyEsFavorites?terminalType=1&$format=json";
            JSONObject d =  HttpRequestClient.doRequest(url);
            Log.i(TAG, "#syncFavoritedService d = " + d.toString());
            DataWrapper<JSONArray> dataWrapper = new DataWrapper<JSONArray>(d.getString("getMyEsFavorites"));
            Log.i(TAG, "#syncFavoritedService dataWrapper.R.length = " + dataWrapper.getR().length());
            if (!dataWrapper.isS()) {
                throw new Exception(dataWrapper.getM());
            }
            int len = dataWrapper.getR().length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = dataWrapper.getR().getJSONObject(i);
                String id = jsonObject.getString("id");
                ServiceModel serviceModel = ServiceModel.getById(id);
                if (serviceModel == null) {
                    serviceModel = new ServiceModel();
                }
                // localOrder is saved and restored around loadFromJSONObject, so the user's local
                // ordering survives the server payload.
                int index = serviceModel.getLocalOrder();
                serviceModel.loadFromJSONObject(jsonObject);
                serviceModel.setLocalOrder(index);
                if (!jsonObject.has("description")) {
                    serviceModel.setDescription("");
                    serviceModel.setNew(false);
                    serviceModel.setHot(false);
                }
                result.add(serviceModel);
            }
        } catch(Exception e) {
            e.printStackTrace();
            // The exception is wrapped unchecked because this method declares no throws. It still
            // propagates up to syncService's catch.
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Returns the highest localOrder among favorite entries, or 0 when there are none.
     */
    private static int favoriteServiceMaxLocalOrder(List<ServiceModel> localServices){
        int maxFavoritesOrder = 0;
        for(ServiceModel s : localServices){
            if(s.isFavorite()){
                maxFavoritesOrder =  Math.max(s.getLocalOrder(), maxFavoritesOrder);
            }
        }
        return maxFavoritesOrder;
    }

    /**
     * Clears favorite on every model from the full list, so favorite status in the merge comes
     * only from the favorites list added after it.
     */
    private static List<ServiceModel> allModel(List<ServiceModel> models) {
        List<ServiceModel> locals = ServiceModel.getAll();
        boolean isFirstTime = locals == null || locals.isEmpty();

        for (ServiceModel model : models) {
            model.setFavorite(false);
            if (isFirstTime) continue;
            for (ServiceModel local : locals) {
                if (model.getId().equals(local.getId())) {
                    break;
                }
            }
        }
        return models;
    }

    /**
     * Assigns localOrder to the server favorites. Models not already stored as favorites are
     * marked -1 and numbered 1..k in server order. Existing favorites keep their relative order
     * and are shifted to start at k+1. For example, X=1 and Y=2 with new N2 and N1 (in server
     * order) give N2=1, N1=2, X=3, Y=4. With no new models, the existing orders are left
     * unchanged.
     */
    private static List<ServiceModel> favorite(List<ServiceModel> models) {
        List<ServiceModel> locals = ServiceModel.getFavoriteList();
        if (locals != null && !locals.isEmpty()) {
        }
        List<ServiceModel> newAddList = new ArrayList<>();
        Collections.sort(models, new ServerOrderComparator());
        favoriteServiceMaxLocalOrder(locals);
        for (ServiceModel model : models) {
            boolean isExist = false;
            for (ServiceModel local : locals) {
                if (model.getId().equals(local.getId())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                // 新增 -1 标识 这个顺位
                model.setLocalOrder(-1);
                newAddList.add(model);
            }
        }

        // Because new models sit at -1, sorting by local order places them first; the loop below
        // renumbers only the existing ones (>= 0).
        Collections.sort(models, mLocalComparator);
        int i = newAddList.size();
        if (i > 0) {
            for (ServiceModel model : models) {
                if (model.getLocalOrder() >= 0) {
                    model.setLocalOrder(++i);
                }
            }
        }
        // The returned list is in server order. sync() sorts it by localOrder again before posting
        // it.
        Collections.sort(models, new ServerOrderComparator());
        // 标识为 -1 的新增应用按服务端顺序从 1 开始编号
        int j = 0;
        for (ServiceModel model : models) {
            if (model.getLocalOrder() == -1) {
                model.setLocalOrder(++j);
            }
        }
        return models;
    }

    /**
     * On a first run (olds empty), favorites on the server every model with recommend 2 whose
     * non-empty description lacks the mDescription marker. Errors are logged per model.
     */
    private static void setRecommend(List<ServiceModel> olds, List<ServiceModel> models) {
        List<ServiceModel> recommends = new ArrayList<>();
        Log.i(TAG, "#setRecommend local.isEmpty = " + olds.isEmpty() + " and size = " + olds.size());
        if (olds == null || olds.isEmpty()) {
            for (ServiceModel model : models) {
                if (model.getRecommend() == 2) {
                    Log.i(TAG, "#setRecommend name = " + model.getName() + " and desc = " + model.getDescription());
                    if (!TextUtils.isEmpty(model.getDescription()) && !model.getDescription().contains(mDescription)) {
                        recommends.add(model);
                    }
                }
            }
            for (ServiceModel model : recommends) {
                try {
                    ModuleApiManager.getDiscoveryApi().favoriteService(model, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the whole category table with the server list. Parsing finishes before the
     * transaction, so a network or parse failure leaves the table untouched.
     */
    private static void syncCategory() throws Exception{
        String url = "odata/getEsCategoryList?terminalType=1&$format=json";
        JSONObject d =  HttpRequestClient.doRequest(url);
        Log.i(TAG, "#category d = " + d.toString());
        DataWrapper<JSONArray> dataWrapper = new DataWrapper<JSONArray>(d.getString("getEsCategoryList"));
        if(!dataWrapper.isS()){
            throw new Exception(dataWrapper.getM());
        }
        List<ServiceCategoryModel> cates = new ArrayList<>();
        JSONArray results = dataWrapper.getR();
        int len = results.length();
        for(int i = 0; i < len; i++){
            JSONObject jsonObject = results.getJSONObject(i);
            ServiceCategoryModel model = new ServiceCategoryModel();
            ModelHelper.fill(model, jsonObject);
            cates.add(model);
        }
        // The lock on the category class keeps two concurrent callers from interleaving the clear
        // with the other's saves. The clear makes categories missing from the response disappear.
        synchronized (ServiceCategoryModel.class) {
            ActiveAndroid.beginTransaction();
            ServiceCategoryModel.clear();
            for (ServiceCategoryModel model : cates) {
                model.save();
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }
    }
}
