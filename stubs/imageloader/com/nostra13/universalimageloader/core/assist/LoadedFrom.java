// Stand-in for Universal Image Loader's LoadedFrom (com.nostra13.universalimageloader.core.assist): where a shown bitmap came from.
package com.nostra13.universalimageloader.core.assist;

public enum LoadedFrom {
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
