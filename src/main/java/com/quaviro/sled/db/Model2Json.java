/*
 * Converts a DBFlow model into an org.json object holding only the given properties, reading their
 * values from the model adapter's content-values binding.
 */
package com.quaviro.sled.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.container.JSONModel;

import org.json.JSONObject;

public class Model2Json {

    public static JSONObject progress(Model model, IProperty[] properties) {
        JSONModel jsonModel = new JSONModel<>(model.getClass());
        ContentValues cv = new ContentValues();
        jsonModel.getModelAdapter().bindToContentValues(cv, model);
        for (IProperty property : properties) {
            // Each value is looked up by the property's cursor key but written under its container
            // key; a key the adapter did not bind yields null.
            String key = property.getContainerKey();
            Object value = cv.get(property.getCursorKey());
            jsonModel.put(key, value);
        }
        return (JSONObject) jsonModel.getData();
    }
}
