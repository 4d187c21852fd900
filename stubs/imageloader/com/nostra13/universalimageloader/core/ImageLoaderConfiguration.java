// Stand-in for Universal Image Loader's ImageLoaderConfiguration (com.nostra13.universalimageloader.core): the loader's
// caches, downloader, decoder and threads, plus the app's expiry time for disk-cached images.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public final class ImageLoaderConfiguration {
    final Context context;
    final int threadPriority;
    final int threadPoolSize;
    final QueueProcessingType tasksProcessingType;
    final DisplayImageOptions defaultDisplayImageOptions;
    final MemoryCache memoryCache;
    final DiskCache diskCache;
    final ImageDecoder decoder;
    final ImageDownloader downloader;
    /** Disk-cached images older than this (ms) are fetched again; 0: never. */
    final long expireTime;

    private ImageLoaderConfiguration(Builder b) {
        context = b.context;
        threadPriority = b.threadPriority;
        threadPoolSize = b.threadPoolSize;
        tasksProcessingType = b.tasksProcessingType;
        defaultDisplayImageOptions = b.defaultDisplayImageOptions != null ? b.defaultDisplayImageOptions : new DisplayImageOptions.Builder().build();
        memoryCache = b.memoryCache != null ? b.memoryCache : DefaultConfigurationFactory.createMemoryCache(b.context, 0);
        diskCache = b.diskCache != null ? b.diskCache : DefaultConfigurationFactory.createDiskCache(b.context);
        decoder = b.decoder != null ? b.decoder : new BaseImageDecoder(false);
        downloader = b.downloader != null ? b.downloader : new BaseImageDownloader(b.context);
        expireTime = b.expireTime;
    }

    /** The largest size an image is decoded at: the screen's. */
    public ImageSize getMaxImageSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new ImageSize(dm.widthPixels, dm.heightPixels);
    }

    public static class Builder {
        private final Context context;
        private int threadPriority = Thread.NORM_PRIORITY - 2;
        private int threadPoolSize = 3;
        private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        private DisplayImageOptions defaultDisplayImageOptions;
        private MemoryCache memoryCache;
        private DiskCache diskCache;
        private ImageDecoder decoder;
        private ImageDownloader downloader;
        private long expireTime;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            tasksProcessingType = type;
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            defaultDisplayImageOptions = options;
            return this;
        }

        public Builder memoryCache(MemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder diskCache(DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public Builder imageDecoder(ImageDecoder decoder) {
            this.decoder = decoder;
            return this;
        }

        public Builder imageDownloader(ImageDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setExpireTime(long expireTimeMillis) {
            expireTime = expireTimeMillis;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
