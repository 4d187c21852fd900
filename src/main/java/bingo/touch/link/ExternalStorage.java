package bingo.touch.link;

import android.content.Context;

import java.io.File;

/**
 * Folders of the light apps on the external storage (the app's own cache when there is none).
 */
public class ExternalStorage {

    /**
     * The named folder under the app's external cache, made if needed.
     */
    public static File getSDCacheDir(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) base = context.getCacheDir();
        File dir = new File(base, name);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}
