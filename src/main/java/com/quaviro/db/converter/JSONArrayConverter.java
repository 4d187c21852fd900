package com.quaviro.db.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.raizlabs.android.dbflow.converter.TypeConverter;

/**
 * Stores a JSONArray column (fastjson's, as the App model holds it) as its JSON text; text that is
 * not an array reads back as null.
 */
public class JSONArrayConverter extends TypeConverter<String, JSONArray> {

    @Override
    public String getDBValue(JSONArray model) {
        return model == null ? null : model.toJSONString();
    }

    @Override
    public JSONArray getModelValue(String data) {
        if (data == null)
            return null;
        try {
            return JSON.parseArray(data);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
