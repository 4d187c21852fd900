/*
 * Stores a Gson JsonObject as its JSON text in a string column and parses it back. Null maps to
 * null both ways, and stored text that parses to a non-object fails the cast with
 * ClassCastException.
 */
package com.quaviro.db.converter;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GSONObjectConverter extends TypeConverter<String, JsonObject> {

    @Override
    public String getDBValue(JsonObject model) {
        return model==null?null:model.toString();
    }

    @Override
    public JsonObject getModelValue(String data) {
        return data==null?null:(JsonObject) new JsonParser().parse(data);
    }

}
