// Stand-in for DBFlow 3.x's JSONModel: a model container whose data is a JSONObject keyed by column name.
package com.raizlabs.android.dbflow.structure.container;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONModel<TModel> extends ModelContainer<TModel, JSONObject> {
    public JSONModel(Class<TModel> table) {
        this(new JSONObject(), table);
    }

    public JSONModel(JSONObject jsonObject, Class<TModel> table) {
        super(table, jsonObject);
    }

    @Override
    public Object getValue(String key) {
        Object value = data.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * A null value removes the key.
     */
    @Override
    public void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
