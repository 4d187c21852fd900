// Stand-in for Universal Image Loader's disk cache type (com.nostra13.universalimageloader.cache.disc.DiskCache).
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

public interface DiskCache {
    /** The file that holds (or will hold) the image of this uri; it need not exist yet. */
    File get(String imageUri);

    boolean remove(String imageUri);

    void clear();
}
