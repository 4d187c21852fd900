// Stand-in for Universal Image Loader's ImageDecodingInfo (com.nostra13.universalimageloader.core.decode): what one decode needs.
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ImageDecodingInfo {
    private final String imageKey;
    final String imageUri;
    final ImageSize targetSize;
    final ViewScaleType viewScaleType;
    final ImageDownloader downloader;
    final Object extraForDownloader;
    final Bitmap.Config bitmapConfig;

    /** imageUri: where the bytes are read (the disk cache file, or the original uri). */
    public ImageDecodingInfo(String imageKey, String imageUri, ImageSize targetSize, ViewScaleType viewScaleType,
                             ImageDownloader downloader, Object extraForDownloader, Bitmap.Config bitmapConfig) {
        this.imageKey = imageKey;
        this.imageUri = imageUri;
        this.targetSize = targetSize;
        this.viewScaleType = viewScaleType;
        this.downloader = downloader;
        this.extraForDownloader = extraForDownloader;
        this.bitmapConfig = bitmapConfig;
    }

    public String getImageKey() {
        return imageKey;
    }
}
