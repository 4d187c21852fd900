// Stand-in for Universal Image Loader's ImageLoader (com.nostra13.universalimageloader.core): loads images on a thread pool
// through the configured downloader and decoder, caches them in memory and on disk, and shows them in their views on the
// main thread. Besides the library's members it has the app's setInstance(), getFile() and remove().
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    private static volatile ImageLoader instance;

    private volatile ImageLoaderConfiguration configuration;
    private ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Target id -> memory cache key of the load it waits for; a newer load or a cancel replaces or drops it. */
    private final Map<Integer, String> cacheKeysForImageAwares = Collections.synchronizedMap(new HashMap<Integer, String>());
    /** Loads of one uri run one at a time, so a file is downloaded once. */
    private final Object[] uriLocks = new Object[64];

    protected ImageLoader() {
        for (int i = 0; i < uriLocks.length; i++) {
            uriLocks[i] = new Object();
        }
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** Makes getInstance() answer this loader (the app puts its own subclass here). */
    public static void setInstance(ImageLoader imageLoader) {
        instance = imageLoader;
    }

    /** Takes the configuration; a loader already configured keeps its first one. */
    public synchronized void init(ImageLoaderConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
        }
        if (this.configuration == null) {
            executor = createExecutor(configuration);
            this.configuration = configuration;
        }
    }

    private static ExecutorService createExecutor(final ImageLoaderConfiguration c) {
        BlockingQueue<Runnable> queue = c.tasksProcessingType == QueueProcessingType.LIFO
                ? new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable r) {
                        return offerFirst(r);
                    }
                }
                : new LinkedBlockingDeque<Runnable>();
        return new ThreadPoolExecutor(c.threadPoolSize, c.threadPoolSize, 0L, TimeUnit.MILLISECONDS, queue, r -> {
            Thread t = new Thread(r, "uil-pool");
            t.setDaemon(true);
            t.setPriority(c.threadPriority);
            return t;
        });
    }

    private ImageLoaderConfiguration config() {
        if (configuration == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
        return configuration;
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, new ImageViewAware(imageView), null, null, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, new ImageViewAware(imageView), options, null, null);
    }

    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        displayImage(uri, new ImageViewAware(imageView), null, listener, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, new ImageViewAware(imageView), options, listener, null);
    }

    public void displayImage(String uri, ImageAware imageAware) {
        displayImage(uri, imageAware, null, null, null);
    }

    public void displayImage(String uri, ImageAware imageAware, ImageLoadingListener listener) {
        displayImage(uri, imageAware, null, listener, null);
    }

    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, imageAware, options, listener, null);
    }

    /**
     * Shows the image of uri in imageAware: at once from the memory cache, else loaded on the pool (from the disk
     * cache or the downloader) and shown on the main thread, unless a newer load for the same target came in between.
     */
    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener,
                             ImageLoadingProgressListener progressListener) {
        ImageLoaderConfiguration c = config();
        if (imageAware == null) {
            throw new IllegalArgumentException("Wrong arguments were passed to displayImage() method (ImageView reference must not be null)");
        }
        if (options == null) {
            options = c.defaultDisplayImageOptions;
        }
        View view = imageAware.getWrappedView();
        if (TextUtils.isEmpty(uri)) {
            cacheKeysForImageAwares.remove(imageAware.getId());
            if (listener != null) listener.onLoadingStarted(uri, view);
            imageAware.setImageDrawable(options.drawable(c.context.getResources(), options.imageResForEmptyUri));
            if (listener != null) listener.onLoadingComplete(uri, view, null);
            return;
        }
        ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(imageAware, c.getMaxImageSize());
        String memoryCacheKey = MemoryCacheUtils.generateKey(uri, targetSize);
        cacheKeysForImageAwares.put(imageAware.getId(), memoryCacheKey);
        if (listener != null) listener.onLoadingStarted(uri, view);

        Bitmap bmp = options.cacheInMemory ? c.memoryCache.get(memoryCacheKey) : null;
        if (bmp != null && !bmp.isRecycled()) {
            options.displayer.display(bmp, imageAware, LoadedFrom.MEMORY_CACHE);
            cacheKeysForImageAwares.remove(imageAware.getId());
            if (listener != null) listener.onLoadingComplete(uri, view, bmp);
            return;
        }
        if (options.imageResOnLoading != 0) {
            imageAware.setImageDrawable(options.drawable(c.context.getResources(), options.imageResOnLoading));
        }
        executor.execute(new LoadTask(uri, memoryCacheKey, targetSize, imageAware, options, listener, progressListener));
    }

    /** Loads the image at the screen's size and hands it to the listener only. */
    public void loadImage(String uri, ImageLoadingListener listener) {
        loadImage(uri, null, listener);
    }

    public void loadImage(String uri, ImageSize targetImageSize, ImageLoadingListener listener) {
        ImageSize size = targetImageSize != null ? targetImageSize : config().getMaxImageSize();
        displayImage(uri, new NonViewAware(uri, size, ViewScaleType.CROP), null, listener, null);
    }

    /** Loads the image in the calling thread; null when it can't be loaded. */
    public Bitmap loadImageSync(String uri) {
        ImageLoaderConfiguration c = config();
        ImageSize size = c.getMaxImageSize();
        LoadTask task = new LoadTask(uri, MemoryCacheUtils.generateKey(uri, size), size,
                new NonViewAware(uri, size, ViewScaleType.CROP), c.defaultDisplayImageOptions, null, null);
        try {
            return task.loadCached();
        } catch (Throwable e) {
            L.e("Image can't be loaded [%s]: %s", uri, e);
            return null;
        }
    }

    /** The view no longer waits for its pending load. */
    public void cancelDisplayTask(ImageView imageView) {
        cacheKeysForImageAwares.remove(new ImageViewAware(imageView).getId());
    }

    public void clearMemoryCache() {
        config().memoryCache.clear();
    }

    public void clearDiskCache() {
        config().diskCache.clear();
    }

    public void clearDiscCache() {
        clearDiskCache();
    }

    /** The disk cache file of a uri (it exists once the image has been loaded). */
    public File getFile(String uri) {
        return config().diskCache.get(uri);
    }

    /** Drops a uri from the disk cache and, at every size, from the memory cache. */
    public void remove(String uri) {
        ImageLoaderConfiguration c = config();
        c.diskCache.remove(uri);
        for (String key : c.memoryCache.keys()) {
            if (MemoryCacheUtils.isKeyOf(key, uri)) {
                c.memoryCache.remove(key);
            }
        }
    }

    private class LoadTask implements Runnable {
        final String uri;
        final String memoryCacheKey;
        final ImageSize targetSize;
        final ImageAware imageAware;
        final DisplayImageOptions options;
        final ImageLoadingListener listener;
        final ImageLoadingProgressListener progressListener;
        LoadedFrom loadedFrom = LoadedFrom.NETWORK;

        LoadTask(String uri, String memoryCacheKey, ImageSize targetSize, ImageAware imageAware, DisplayImageOptions options,
                 ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
            this.uri = uri;
            this.memoryCacheKey = memoryCacheKey;
            this.targetSize = targetSize;
            this.imageAware = imageAware;
            this.options = options;
            this.listener = listener;
            this.progressListener = progressListener;
        }

        boolean isActual() {
            return !imageAware.isCollected() && memoryCacheKey.equals(cacheKeysForImageAwares.get(imageAware.getId()));
        }

        @Override
        public void run() {
            if (!isActual()) {
                deliver(() -> cancelled());
                return;
            }
            try {
                final Bitmap bmp = loadCached();
                if (bmp == null) {
                    fail(new FailReason(FailReason.FailType.DECODING_ERROR, null));
                } else {
                    deliver(() -> {
                        if (!isActual()) {
                            cancelled();
                            return;
                        }
                        options.displayer.display(bmp, imageAware, loadedFrom);
                        cacheKeysForImageAwares.remove(imageAware.getId());
                        if (listener != null) listener.onLoadingComplete(uri, imageAware.getWrappedView(), bmp);
                    });
                }
            } catch (IOException e) {
                fail(new FailReason(FailReason.FailType.IO_ERROR, e));
            } catch (OutOfMemoryError e) {
                fail(new FailReason(FailReason.FailType.OUT_OF_MEMORY, e));
            } catch (Throwable e) {
                fail(new FailReason(FailReason.FailType.UNKNOWN, e));
            }
        }

        private void cancelled() {
            if (listener != null) listener.onLoadingCancelled(uri, imageAware.getWrappedView());
        }

        private void fail(final FailReason reason) {
            L.e("Image can't be loaded [%s]: %s", uri, reason.getCause());
            deliver(() -> {
                if (!isActual()) {
                    cancelled();
                    return;
                }
                cacheKeysForImageAwares.remove(imageAware.getId());
                if (options.imageResOnFail != 0) {
                    imageAware.setImageDrawable(options.drawable(configuration.context.getResources(), options.imageResOnFail));
                }
                if (listener != null) listener.onLoadingFailed(uri, imageAware.getWrappedView(), reason);
            });
        }

        private void deliver(Runnable r) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                handler.post(r);
            }
        }

        /** The bitmap from the memory cache, else loaded and put there. */
        Bitmap loadCached() throws IOException {
            ImageLoaderConfiguration c = configuration;
            synchronized (uriLocks[(uri.hashCode() & 0x7fffffff) % uriLocks.length]) {
                Bitmap bmp = options.cacheInMemory ? c.memoryCache.get(memoryCacheKey) : null;
                if (bmp != null && !bmp.isRecycled()) {
                    loadedFrom = LoadedFrom.MEMORY_CACHE;
                    return bmp;
                }
                bmp = load(c);
                if (bmp != null && options.cacheInMemory) {
                    c.memoryCache.put(memoryCacheKey, bmp);
                }
                return bmp;
            }
        }

        /** From the disk cache when the file is there and not expired, else through the downloader (into the disk cache when asked). */
        private Bitmap load(ImageLoaderConfiguration c) throws IOException {
            File file = options.cacheOnDisk ? c.diskCache.get(uri) : null;
            if (file != null && file.length() > 0
                    && (c.expireTime <= 0 || System.currentTimeMillis() - file.lastModified() < c.expireTime)) {
                loadedFrom = LoadedFrom.DISC_CACHE;
                Bitmap bmp = decode(c, Scheme.FILE.wrap(file.getAbsolutePath()));
                if (bmp != null) {
                    return bmp;
                }
            }
            loadedFrom = LoadedFrom.NETWORK;
            if (file == null) {
                return decode(c, uri);
            }
            download(c, file);
            return decode(c, Scheme.FILE.wrap(file.getAbsolutePath()));
        }

        private Bitmap decode(ImageLoaderConfiguration c, String sourceUri) throws IOException {
            return c.decoder.decode(new ImageDecodingInfo(memoryCacheKey, sourceUri, targetSize, imageAware.getScaleType(),
                    c.downloader, options.getExtraForDownloader(), options.bitmapConfig));
        }

        private void download(ImageLoaderConfiguration c, File file) throws IOException {
            InputStream in = c.downloader.getStream(uri, options.getExtraForDownloader());
            if (in == null) {
                throw new IOException("No stream for image [" + uri + "]");
            }
            final int total = in instanceof ContentLengthInputStream ? ((ContentLengthInputStream) in).getLength() : -1;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            File tmp = new File(file.getPath() + ".tmp");
            OutputStream out = null;
            try {
                out = new FileOutputStream(tmp);
                byte[] buf = new byte[32 * 1024];
                int current = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    if (progressListener != null && total > 0) {
                        final int done = current;
                        handler.post(() -> {
                            if (isActual()) progressListener.onProgressUpdate(uri, imageAware.getWrappedView(), done, total);
                        });
                    }
                }
            } finally {
                IoUtils.closeSilently(out);
                IoUtils.closeSilently(in);
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("Can't save image to the disk cache: " + file);
            }
        }
    }
}
