package com.google.gson.extension;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class GsonFill {
    /** Sets the fields of target that json names, from json, leaving its other fields as they are. */
    public static void fill(GsonBuilder builder, String json, final Object target) {
        builder.registerTypeAdapter(target.getClass(), new InstanceCreator<Object>() {
            @Override
            public Object createInstance(Type type) {
                return target;
            }
        }).create().fromJson(json, target.getClass());
    }
}
