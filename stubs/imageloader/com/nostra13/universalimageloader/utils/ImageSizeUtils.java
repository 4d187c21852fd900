// Stand-in for Universal Image Loader's ImageSizeUtils (com.nostra13.universalimageloader.utils).
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageSizeUtils {
    private ImageSizeUtils() {
    }

    /** The target's size; a side it doesn't know is taken from maxImageSize. */
    public static ImageSize defineTargetSizeForView(ImageAware imageAware, ImageSize maxImageSize) {
        int width = imageAware.getWidth();
        int height = imageAware.getHeight();
        return new ImageSize(width > 0 ? width : maxImageSize.getWidth(), height > 0 ? height : maxImageSize.getHeight());
    }
}
