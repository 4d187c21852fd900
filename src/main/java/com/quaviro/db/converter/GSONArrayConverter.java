/*
 * Stores a Gson JsonArray as its JSON text in a string column and parses it back. Null maps to
 * null both ways, and stored text that parses to a non-array fails the cast with
 * ClassCastException.
 */
package com.quaviro.db.converter;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

public class GSONArrayConverter extends TypeConverter<String, JsonArray> {

    @Override
    public String getDBValue(JsonArray model) {
        return model==null?null:model.toString();
    }

    @Override
    public JsonArray getModelValue(String data) {
        return data==null?null:(JsonArray) new JsonParser().parse(data);
    }

}
