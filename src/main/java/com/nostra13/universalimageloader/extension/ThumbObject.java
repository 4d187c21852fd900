package com.nostra13.universalimageloader.extension;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Asks the image downloader for a thumbnail of a stored file, at most maxHeight x maxWidth (0: no limit that
 * way); the loader keeps each size under its own cache key.
 */
public class ThumbObject {
    protected final int maxHeight;
    protected final int maxWidth;

    public ThumbObject(int maxHeight, int maxWidth) {
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /** Display options that load the thumbnail, cached in memory and on disk. */
    public static DisplayImageOptions makeDisplayImageOption(int maxHeight, int maxWidth) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .extraForDownloader(new ThumbObject(maxHeight, maxWidth))
                .build();
    }
}
