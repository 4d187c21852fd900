// Stand-in for BackgroundLibrary: the real one lets layouts set backgrounds through bl_*
// attributes; the project's layouts use none, so there is nothing to inject.
package com.noober.background;

import android.content.Context;

public class BackgroundLibrary {
    public static void inject(Context context) {
    }
}
