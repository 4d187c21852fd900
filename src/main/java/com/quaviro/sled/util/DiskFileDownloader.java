package com.quaviro.sled.util;

import java.io.File;

/** Where a cloud disk file is kept once downloaded: the disk folder, a folder per file hash, the file's own name. */
public class DiskFileDownloader {
    protected final String hash;
    protected final String name;

    public DiskFileDownloader(String hash, String name) {
        this.hash = hash;
        this.name = name;
    }

    public File getFile() {
        return new File(DirectoryUtil.getDiskDir() + "/" + hash, PathUtil.convertFilenameFromUrl(name));
    }
}
