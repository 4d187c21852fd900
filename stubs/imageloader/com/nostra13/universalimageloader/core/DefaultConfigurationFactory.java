// Stand-in for Universal Image Loader's DefaultConfigurationFactory (com.nostra13.universalimageloader.core): the default caches.
package com.nostra13.universalimageloader.core;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class DefaultConfigurationFactory {

    /** A least-recently-used bitmap cache of memoryCacheSize bytes; 0: an eighth of the app's memory class. */
    public static MemoryCache createMemoryCache(Context context, int memoryCacheSize) {
        if (memoryCacheSize == 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = am != null ? am.getMemoryClass() : 16;
            memoryCacheSize = 1024 * 1024 * memoryClass / 8;
        }
        return new LruMemoryCache(memoryCacheSize);
    }

    static DiskCache createDiskCache(Context context) {
        return new UnlimitedDiskCache(new File(context.getCacheDir(), "uil-images"));
    }

    private static class LruMemoryCache implements MemoryCache {
        private final LruCache<String, Bitmap> cache;

        LruMemoryCache(int maxBytes) {
            cache = new LruCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }

        @Override
        public boolean put(String key, Bitmap value) {
            cache.put(key, value);
            return true;
        }

        @Override
        public Bitmap get(String key) {
            return cache.get(key);
        }

        @Override
        public Bitmap remove(String key) {
            return cache.remove(key);
        }

        @Override
        public Collection<String> keys() {
            return new ArrayList<>(cache.snapshot().keySet());
        }

        @Override
        public void clear() {
            cache.evictAll();
        }
    }
}
