// Stand-in for the touko core library's GsonFactory: one shared Gson.
package me.touko.core.utils;

import com.google.gson.Gson;

public class GsonFactory {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
