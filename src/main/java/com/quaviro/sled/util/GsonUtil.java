package com.quaviro.sled.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GsonUtil {
    /** The member as a number; 0 when it is missing, null or not a number. */
    public static int getInteger(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        if (element == null || !element.isJsonPrimitive())
            return 0;
        try {
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
