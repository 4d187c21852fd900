/*
 * Turns any Model into a JSONObject holding only the listed properties. It binds the model through
 * its own adapter into ContentValues, then copies each property's value from its cursor key to its
 * container key. A property that the adapter did not bind comes out as null.
 */
package com.quaviro.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.container.JSONModel;

import org.json.JSONObject;

public class Model2Json {
    public static JSONObject progress(Model model,IProperty[] properties){
        JSONModel jsonModel=new JSONModel(model.getClass());
        ContentValues cv=new ContentValues();
        jsonModel.getModelAdapter().bindToContentValues(cv,model);
        for (IProperty property : properties) {
            String key = property.getContainerKey();
            // The value is read by cursor key but stored under the container key, so the JSON
            // field names follow the container keys.
            Object value = cv.get(property.getCursorKey());
            jsonModel.put(key,value);
        }
        return (JSONObject) jsonModel.getData();
    }
}
