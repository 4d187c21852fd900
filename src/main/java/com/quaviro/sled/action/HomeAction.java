/*
 * Loads home-screen data for the logged-in user. news and wfTask each post one form field, "args",
 * to a different handler action; the field holds a JSON object containing the login name. Both
 * unwrap the reply into a MetadataDataWrapper with Gson, and news also rewrites every banner icon
 * into a full image URL. appCategory builds app groups from the local database. Both network
 * methods return null when the request or parsing throws.
 */
package com.quaviro.sled.action;

import android.util.Log;

import com.activeandroid.query.Select;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.bean.MetadataDataWrapper;
import com.quaviro.sled.bean.RecommendBean;
import com.quaviro.sled.bean.WfTaskBean;
import com.quaviro.sled.home.R;
import com.quaviro.sled.http.FormItem;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.StringFormItem;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.ServiceCategoryModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.util.ImagePathUtils;
import com.quaviro.sled.util.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HomeAction{

    private static final String TAG = "HomeAction";
    /**
     * Both URLs are fixed at class load from the compile-time server root and differ only in the
     * action query value.
     */
    private static final String BAANER_URL= ATCompileUtil.HOME_SERVER_URL+"Ashx/MobileInterfaceHandler.ashx?action=O0161";
    private static final String WFTASK_URL= ATCompileUtil.HOME_SERVER_URL+"Ashx/MobileInterfaceHandler.ashx?action=P0166";


    public HomeAction() {
    }

    /**
     * Returns one placeholder item when the reply is unsuccessful or the list is empty. An
     * exception thrown before that point skips the placeholder, so the method returns null.
     */
    public List<RecommendBean> news(int PublishColumnID){
        String login_name = SharedPrefManager.getInstance(CMBaseApplication.Instance).getLoginName();
        List<RecommendBean> datas = null;
        try {
            JSONObject params = new JSONObject();
            params.put("UserId", login_name);
            params.put("ITop",4);
            params.put("PublishColumnID",PublishColumnID);
            List<FormItem> postData = new ArrayList<>();
            // Concatenating with "" calls JSONObject.toString(), so the field value is compact
            // JSON text such as {"UserId":"u1","ITop":4,"PublishColumnID":3}.
            postData.add(new StringFormItem("args", params + ""));
            JSONObject jsonObject = HttpRequestClient.doRequest(BAANER_URL, HttpRequest.HttpType.FORM, postData, null);
            // The anonymous TypeToken subclass keeps the generic list type at runtime, so Gson
            // builds RecommendBean objects instead of maps.
            Type type = new TypeToken<MetadataDataWrapper<List<RecommendBean>>>(){}.getType();
            MetadataDataWrapper<List<RecommendBean> > resultObj = new Gson().fromJson(jsonObject.toString(), type);
            if (resultObj != null  && resultObj.isSuccess()) {
                datas = resultObj.getResult();
                Log.i(TAG,"#banner datas = "+(datas != null ? new Gson().toJson(datas) : null));
                if(datas != null && !datas.isEmpty()){
                    for (RecommendBean r:datas) {
                        // Each icon path is normalized by ImagePathUtils and prefixed with the
                        // image host, which changes the beans in the returned list in place.
                        r.setIcon(ATCompileUtil.HOME_SERVER_IMG_URL + ImagePathUtils.correctUrl(r.getIcon()));
                        Log.i(TAG,"#banner url:" +r.getIcon());
                    }
                }
            }

            if(datas == null || datas.isEmpty()){
                datas = new ArrayList<>();
                RecommendBean rb = new RecommendBean();
                rb.setIcon("res://"+R.drawable.home_banner_default_icon);
                datas.add(rb);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Returns null when the request throws or the wrapper reports failure, so callers must check
     * for null.
     */
    public WfTaskBean wfTask(){
        String login_name = SharedPrefManager.getInstance(CMBaseApplication.Instance).getLoginName();
        WfTaskBean datas = null;
        try {
            JSONObject params = new JSONObject();
            params.put("UserId", login_name);
            List<FormItem> postData = new ArrayList<>();
            postData.add(new StringFormItem("args", params + ""));
            JSONObject jsonObject = HttpRequestClient.doRequest(WFTASK_URL, HttpRequest.HttpType.FORM, postData, null);
            Type type = new TypeToken<MetadataDataWrapper<WfTaskBean >>(){}.getType();
            MetadataDataWrapper<WfTaskBean  > resultObj = new Gson().fromJson(jsonObject.toString(), type);
            if (resultObj != null && resultObj.isSuccess()) {
                datas = resultObj.getResult();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return datas;
    }

    public Integer wfNotify(String type){
        return 0;
    }


    /**
     * 获取应用分组
     */
    public List<ServiceCategoryModel> appCategory() {
        List<ServiceCategoryModel> category = null;
        // 从本地数据库获取
        try {
            // A failed read is ignored and treated like an empty result, so the groups are rebuilt
            // from services below.
            category = ServiceCategoryModel.getAll();
        } catch (Exception e) {
        }

        // With no stored categories, groups are derived from services whose status column equals
        // 1.
        if (category == null || category.isEmpty()) {
            category = new ArrayList<>();
            // 从本地数据库获取
            List<ServiceModel> models = new Select().from(ServiceModel.class).where("status=?", 1).execute();
            // 对分组进行去重处理
            Map<String, ServiceModel> map = new HashMap<>();
            if (models != null) {
                for (ServiceModel m : models) {
                    // Keying by category keeps one service per category, the last one seen. A null
                    // category becomes one group.
                    map.put(m.getCategory(), m);
                }
            }

            // HashMap iteration order is unspecified, so the groups do not follow the query's row
            // order.
            Set<String> keys = map.keySet();
            if (!keys.isEmpty()) {
                for (String k : keys) {
                    ServiceModel serviceModel = map.get(k);
                    ServiceCategoryModel model = new ServiceCategoryModel();
                    model.setCategoryName(serviceModel.getCategoryName());
                    model.setAccountCategoryId(serviceModel.getCategory());
                    category.add(model);
                }
            }
        }

        return category;
    }

}
