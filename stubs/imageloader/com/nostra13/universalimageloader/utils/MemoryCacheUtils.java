// Stand-in for Universal Image Loader's MemoryCacheUtils (com.nostra13.universalimageloader.utils): the memory cache key of a uri shown at a size.
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class MemoryCacheUtils {
    static final String URI_AND_SIZE_SEPARATOR = "_";

    private MemoryCacheUtils() {
    }

    public static String generateKey(String imageUri, ImageSize targetSize) {
        return imageUri + URI_AND_SIZE_SEPARATOR + targetSize.getWidth() + "x" + targetSize.getHeight();
    }

    /** True when the key was made from this uri (at any size). */
    public static boolean isKeyOf(String key, String imageUri) {
        return key.startsWith(imageUri + URI_AND_SIZE_SEPARATOR) && key.indexOf(URI_AND_SIZE_SEPARATOR, imageUri.length() + 1) < 0;
    }
}
