// Stand-in for Universal Image Loader's ViewScaleType (com.nostra13.universalimageloader.core.assist): how an image is fitted to its target size.
package com.nostra13.universalimageloader.core.assist;

public enum ViewScaleType {
    /** The whole image fits inside the target. */
    FIT_INSIDE,
    /** The image covers the target; what overhangs is cut. */
    CROP
}
