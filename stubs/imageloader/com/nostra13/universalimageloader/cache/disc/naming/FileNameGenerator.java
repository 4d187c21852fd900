// Stand-in for Universal Image Loader's FileNameGenerator (com.nostra13.universalimageloader.cache.disc.naming): the disk cache file name of a uri.
package com.nostra13.universalimageloader.cache.disc.naming;

public interface FileNameGenerator {
    String generate(String imageUri);
}
