// Stand-in for Universal Image Loader's ImageLoadingProgressListener (com.nostra13.universalimageloader.core.listener): download progress, on the main thread.
package com.nostra13.universalimageloader.core.listener;

import android.view.View;

public interface ImageLoadingProgressListener {
    /** current and total in bytes; only called when the total is known. */
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
