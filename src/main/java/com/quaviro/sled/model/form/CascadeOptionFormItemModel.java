/*
 * Models a dropdown whose choices come from a remote entity query and can depend on another
 * cascade field. The value is a string map of one selected row: the configured id field gives the
 * submitted value and the title field gives the display text. setting reads the field names and
 * query URL from the field type parameters. getListData then builds paged, parent-filtered and
 * searchable requests and keeps their results in a static cache that all instances share until it
 * is cleared.
 */
package com.quaviro.sled.model.form;

import android.text.TextUtils;

import com.quaviro.sled.http.FormItem;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.StringFormItem;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CascadeOptionFormItemModel extends BaseFormItemModel<HashMap<String, String>> {
    /**
     * Process-wide cache of result rows, keyed by the query URL plus every request parameter;
     * entries do not expire and are removed through the clearCache methods.
     */
    public static final HashMap<String, JSONArray> CACHE = new HashMap<String, JSONArray>();
    
    protected String parentField;  // 父级选项值字段名
    protected String refEntityIdField;  //被引用实体ID字段名称,该字段值为String类型
    protected String refEntityTitleField;   //被引用实体标题字段名称，该字段值为String类型
    protected String refEntityQueryUrl; //被引用实体查询地址
    protected String parentEntityRefField;  // 父级选项引用的实体 refField
    
    protected CascadeOptionFormItemModel parentItemModel;
    
    public CascadeOptionFormItemModel() {
        super(HashMap.class);
    }

    @Override
    public void setting() throws Exception {
        super.setting();
        
        // These reads use fieldTypeParams, so initWithEntityFieldModel must have parsed it before
        // setting runs. super.setting runs first, so a default value is stored before these field
        // names are known; storing only converts the JSON to a map, so that order works.
        parentField = JsonUtil.getString(fieldTypeParams, "parentField");
        refEntityIdField = JsonUtil.getString(fieldTypeParams, "refEntityIdField");
        refEntityTitleField = JsonUtil.getString(fieldTypeParams, "refEntityTitleField");
        refEntityQueryUrl = JsonUtil.getString(fieldTypeParams, "refEntityQueryUrl");
        parentEntityRefField = JsonUtil.getString(fieldTypeParams, "parentEntityRefField");
    }
    
    @Override
    public void setValue(Object value) {
        super.setValue(value);
    }

    /**
     * Non-empty text must be a JSON object; invalid text throws, and setValue prints the error and
     * keeps the previous value.
     */
    @Override
    protected void setValueIfStringHaveValue(String value) throws Exception {
        JSONObject jsonObject = new JSONObject(value);
        setValueIfJSONObject(jsonObject);
    }
    
    @Override
    protected void setValueIfOther(Object value) throws Exception {
        if(value instanceof JSONObject) {
            setValueIfJSONObject((JSONObject)value);
        } else {
            super.setValueIfOther(value);
        }
    }
    
    protected void setValueIfJSONObject(JSONObject jsonObject) throws Exception {
        // Stores the JSON object's members as a string map, so lookups by the id and title field
        // names work on it.
        this.value = ConvertUtil.jsonObjectToStringMap(jsonObject);
    }
    
    @Override
    public Object getValueForSubmit() {
        return getRefId();
    }
    
    @Override
    public String getDisplayValue() {
        return getRefTitle();
    }
    
    public CascadeOptionFormItemModel getParentItemModel() {
        return parentItemModel;
    }

    public void setParentItemModel(CascadeOptionFormItemModel parentItemModel) {
        this.parentItemModel = parentItemModel;
    }

    /**
     * Returns null both when nothing is selected and when the selected map has no entry for the id
     * field.
     */
    public String getRefId() {
        if(getValue() == null) {
            return null;
        }

        return getValue().get(refEntityIdField);
    }

    public String getRefTitle() {
        if(getValue() == null) {
            return null;
        }
        return getValue().get(refEntityTitleField);
    }
    
    /**
     * After the first request, calls with the same URL and parameters return the cached rows; a
     * change in page, row count, parent value or filter text makes a new key and a new request.
     * For example, page 2 with 20 rows and no parent or filter gives a key of the URL followed by
     * "_" and each of the two parameters' toString text, in order.
     */
    public JSONArray getListData(int page, int rows, String filterText) throws Exception {
        String url = this.refEntityQueryUrl;
        List<FormItem> params = new ArrayList<FormItem>();
        params.add(new StringFormItem("page", page + ""));
        params.add(new StringFormItem("rows", rows + ""));
        // 父从属项的值
        if(parentItemModel != null) {
            params.add(new StringFormItem("_parententityreffield_", parentEntityRefField));
            // Sends the parent's current id, which is null when the parent has no selection.
            params.add(new StringFormItem("_parententityreffieldvalue_", parentItemModel.getRefId()));
        }
        // 搜索文本
        if(!TextUtils.isEmpty(filterText)) {
            // Search parameters are added only for non-empty filter text, so null and "" both
            // fetch the unfiltered list.
            params.add(new StringFormItem("_search", "true"));
            params.add(new StringFormItem("searchField", "_quickSearch"));
            params.add(new StringFormItem("searchString", filterText));
        }

        // 以请求地址和参数作为缓存键
        String cacheKey = url;
        for (FormItem formItem : params) {
            cacheKey += "_" + formItem.toString();
        }
        
        // 使用缓存数据
        JSONArray resultRows = CACHE.get(cacheKey);
        // On a cache miss the response must contain a "rows" array; if the request or that lookup
        // throws, nothing is cached and the exception reaches the caller.
        if(resultRows == null) {
            // 网络请求数据
            JSONObject results = HttpRequestClient.doRequest(url, HttpRequest.HttpType.FORM, params, null);
            resultRows = results.getJSONArray("rows");
            CACHE.put(cacheKey, resultRows);
        }
        
        return resultRows;
    }
    
    // 父级依赖字段
    public String getParentField() {
        return parentField;
    }

    public String getRefEntityTitleField() {
        return refEntityTitleField;
    }

    public String getRefEntityIdField() {
        return refEntityIdField;
    }

    public void clearThisCache() {
        clearCache(this.refEntityQueryUrl);
    }
    
    public static void clearCache() {
        CACHE.clear();
    }
    
    /**
     * Removes every cached entry whose key starts with the given URL, which covers all page, size,
     * parent and search variants of that query.
     */
    public static void clearCache(String refEntityQueryUrl) {
        for (Iterator<Map.Entry<String, JSONArray>> it = CACHE.entrySet().iterator();it.hasNext();){
            Map.Entry<String, JSONArray> item = it.next();
            if(item.getKey().startsWith(refEntityQueryUrl)){
                it.remove();
            }
        }
    }
    
}
