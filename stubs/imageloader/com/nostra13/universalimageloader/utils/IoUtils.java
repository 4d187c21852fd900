// Stand-in for Universal Image Loader's IoUtils (com.nostra13.universalimageloader.utils).
package com.nostra13.universalimageloader.utils;

import java.io.Closeable;

public final class IoUtils {
    private IoUtils() {
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
