package com.google.gson.extension;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's Gson set-up. Dates are written as epoch milliseconds and read from milliseconds or from the
 * server's "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") text; booleans also from 1/0.
 */
public class GsonFactory {
    protected static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    protected static Gson gson;
    protected static Gson exposeGson;

    protected static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber())
                return new Date(primitive.getAsLong());
            String text = primitive.getAsString().trim();
            if (text.isEmpty())
                return null;
            if (text.matches("-?\\d+"))
                return new Date(Long.parseLong(text));
            for (String pattern : DATE_PATTERNS) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(text);
                } catch (ParseException e) {
                    // try the next form
                }
            }
            throw new JsonParseException("Not a date: " + text);
        }
    }

    /** Booleans as the servers send them: true/false, or 1/0 (the "s" of a result envelope). */
    protected static class BooleanAdapter implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            return primitive.isNumber() ? primitive.getAsInt() != 0 : Boolean.parseBoolean(primitive.getAsString().trim()) || "1".equals(primitive.getAsString().trim());
        }
    }

    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter())
                .registerTypeAdapter(boolean.class, new BooleanAdapter()).registerTypeAdapter(Boolean.class, new BooleanAdapter());
    }

    /** As createGsonBuilder, for the fields marked @Expose only. */
    public static GsonBuilder createGsonBuilderWithExpose() {
        return createGsonBuilder().excludeFieldsWithoutExposeAnnotation();
    }

    public static synchronized Gson getGson() {
        if (gson == null)
            gson = createGsonBuilder().create();
        return gson;
    }

    public static synchronized Gson getExposeGson() {
        if (exposeGson == null)
            exposeGson = createGsonBuilderWithExpose().create();
        return exposeGson;
    }
}
