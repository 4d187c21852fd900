package com.quaviro.db.converter;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores a JSONArray column as its JSON text; text that is not an array reads back as null.
 */
public class JSONArrayConverter extends TypeConverter<String, JSONArray> {

    @Override
    public String getDBValue(JSONArray model) {
        return model == null ? null : model.toString();
    }

    @Override
    public JSONArray getModelValue(String data) {
        if (data == null)
            return null;
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
