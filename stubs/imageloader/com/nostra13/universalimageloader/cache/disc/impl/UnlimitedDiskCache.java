// Stand-in for Universal Image Loader's unlimited disk cache (com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache): one file per uri in a folder
// (or in the reserve folder when that one can't be made), named by the file name generator (by default the MD5 of the uri).
package com.nostra13.universalimageloader.cache.disc.impl;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

public class UnlimitedDiskCache implements DiskCache {
    private final File cacheDir;
    private final File reserveCacheDir;
    private final FileNameGenerator fileNameGenerator;

    public UnlimitedDiskCache(File cacheDir) {
        this(cacheDir, null, new Md5FileNameGenerator());
    }

    public UnlimitedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    private File dir() {
        if (!cacheDir.exists() && !cacheDir.mkdirs() && reserveCacheDir != null) {
            reserveCacheDir.mkdirs();
            return reserveCacheDir;
        }
        return cacheDir;
    }

    @Override
    public File get(String imageUri) {
        return new File(dir(), fileNameGenerator.generate(imageUri));
    }

    @Override
    public boolean remove(String imageUri) {
        return get(imageUri).delete();
    }

    @Override
    public void clear() {
        for (File dir : new File[]{cacheDir, reserveCacheDir}) {
            File[] files = dir != null ? dir.listFiles() : null;
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }
}
