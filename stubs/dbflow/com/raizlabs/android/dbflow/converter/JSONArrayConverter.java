// Stand-in for DBFlow's JSONArray converter of this project: a JSONArray is stored as its text.
package com.raizlabs.android.dbflow.converter;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayConverter extends TypeConverter<String, JSONArray> {
    @Override
    public String getDBValue(JSONArray model) {
        return model == null ? null : model.toString();
    }

    @Override
    public JSONArray getModelValue(String data) {
        try {
            return data == null ? null : new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
