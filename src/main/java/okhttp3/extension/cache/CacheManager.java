/*
 * Holds one DiskLruCache, opened by init, that stores each CacheResponse as a single
 * Java-serialized value per key. getInstance returns null until init has run.
 */
package okhttp3.extension.cache;

import com.quaviro.sled.AppGlobal;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class CacheManager {
    private static CacheManager instance;
    /**
     * 1024*1024*100 = 104,857,600 bytes, computed in int, which it fits, then widened to long.
     */
    private static final long DISK_CACHE_SIZE = 1024*1024*100; // 缓存在100M
    private static final int DISK_CACHE_INDEX = 0;

    protected DiskLruCache diskLruCache;

    public static void init(File diskCacheDir) throws IOException {
        instance = new CacheManager();

        // With the app version code passed in, DiskLruCache discards its entries when the version
        // changes. Each entry has one value, kept at index 0.
        instance.diskLruCache = DiskLruCache.open(
                diskCacheDir,
                AppGlobal.versionCode,
                1,
                DISK_CACHE_SIZE);
    }

    public static CacheManager getInstance(){
        return instance;
    }

    public void putCache(String key, CacheResponse cache) throws IOException {
        DiskLruCache.Editor editor = null;
        OutputStream os = null;
        try {
            editor = diskLruCache.edit(key);
            // edit returns null while another edit of the same key is open; this write is then
            // skipped without error.
            if(editor == null)
                return;

            os = editor.newOutputStream(DISK_CACHE_INDEX);
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(cache);

            os.flush();
            editor.commit();
            // Clearing editor after commit keeps the finally block from aborting a committed edit;
            // a failure before this point aborts it.
            editor = null;
            diskLruCache.flush();
        } finally {
            if(os!=null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(editor!=null) {
                try {
                    editor.abort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public CacheResponse getCache(String key) throws IOException, ClassNotFoundException {
        CacheResponse cache = null;
        FileInputStream fis = null;
        try {
            DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
            // A missing key returns null; a stored object of another class fails the cast with
            // ClassCastException.
            if(snapShot == null)
                return null;

            fis = (FileInputStream) snapShot.getInputStream(DISK_CACHE_INDEX);
            ObjectInputStream ois = new ObjectInputStream(fis);
            cache = (CacheResponse) ois.readObject();
        } finally {
            if(fis!=null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return cache;
    }
}
