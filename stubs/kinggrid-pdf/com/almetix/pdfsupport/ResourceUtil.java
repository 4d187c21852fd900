// Stand-in for the KingGrid PDF plugin's ResourceUtil: the app's layouts and view ids looked up by name.
package com.almetix.pdfsupport;

import android.content.Context;

public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
