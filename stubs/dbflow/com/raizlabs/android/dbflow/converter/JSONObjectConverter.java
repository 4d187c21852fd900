// Stand-in for DBFlow's JSONObject converter of this project: a JSONObject is stored as its text.
package com.raizlabs.android.dbflow.converter;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectConverter extends TypeConverter<String, JSONObject> {
    @Override
    public String getDBValue(JSONObject model) {
        return model == null ? null : model.toString();
    }

    @Override
    public JSONObject getModelValue(String data) {
        try {
            return data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
