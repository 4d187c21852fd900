package com.quaviro.sled.util;

import android.os.Environment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;

import java.io.File;

/**
 * The app's folders on external storage. Each getter creates its folder.
 * <pre>
 * &lt;storage&gt;/&lt;FILE_ROOT_DIRECTORY&gt;/   root
 *     app/ image/ temp/ diskpreview/ okhttp/     shared by all users
 *     GLOBAL/                                    the user folder while no one is logged in
 *     &lt;login user id&gt;/                        user root: file/ image/ video/ voice/ disk/ msg/&lt;type&gt;/
 * </pre>
 */
public class DirectoryUtil {
    public static final String IMAGE_DIR_PATH = getImageDirectory();

    /** The image loader's disk cache, in the image folder, named by the MD5 of the url. */
    public static final UnlimitedDiskCache UNLIMITED_DISC_CACHE = new UnlimitedDiskCache(new File(IMAGE_DIR_PATH), null, new Md5FileNameGenerator());

    protected static String ensure(String path) {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        return path;
    }

    public static String getRootDirectory() {
        return ensure(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ATCompileUtil.ATGlobal.FILE_ROOT_DIRECTORY);
    }

    public static String getAppDirectory() {
        return ensure(getRootDirectory() + "/app");
    }

    public static String getImageDirectory() {
        return ensure(getRootDirectory() + "/image");
    }

    public static String getTempDirectory() {
        return ensure(getRootDirectory() + "/temp");
    }

    public static String getDiskPreviewDir() {
        return ensure(getRootDirectory() + "/diskpreview");
    }

    public static String getOkhttpCacheDir() {
        return ensure(getRootDirectory() + "/okhttp");
    }

    public static String getDCIMDirectory() {
        return ensure(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
    }

    /** The logged-in user's folder. */
    public static String getUserRootDir() {
        String userId = BaseApplication.Instance == null ? null : SharedPrefManager.getInstance(BaseApplication.Instance).getLoginUserId();
        return ensure(getRootDirectory() + "/" + (TextUtils.isEmpty(userId) ? "GLOBAL" : userId));
    }

    public static String getUserFileDirectory() {
        return ensure(getUserRootDir() + "/file");
    }

    public static String getUserImageDirectory() {
        return ensure(getUserRootDir() + "/image");
    }

    public static String getUserVideoDir() {
        return ensure(getUserRootDir() + "/video");
    }

    public static String getUserVoiceDirectory() {
        return ensure(getUserRootDir() + "/voice");
    }

    /** Files downloaded from the cloud disk. */
    public static String getDiskDir() {
        return ensure(getUserRootDir() + "/disk");
    }

    public static String getDiskDirectory() {
        return getDiskDir();
    }

    /** Files of chat messages of one content type. */
    public static String getMsgFileDir(int contentType) {
        return ensure(getUserRootDir() + "/msg/" + contentType);
    }
}
