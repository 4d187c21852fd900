// Stand-in for Universal Image Loader's unlimited disk cache (com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache): one file per uri in a folder, named by the MD5 of the uri.
package com.nostra13.universalimageloader.cache.disc.impl;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

public class UnlimitedDiskCache implements DiskCache {
    private final File cacheDir;
    private final Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    public UnlimitedDiskCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public File get(String imageUri) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, fileNameGenerator.generate(imageUri));
    }

    @Override
    public boolean remove(String imageUri) {
        return get(imageUri).delete();
    }

    @Override
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
