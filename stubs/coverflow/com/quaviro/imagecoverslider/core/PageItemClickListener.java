// Stand-in for the cover-flow slider's PageItemClickListener.
package com.quaviro.imagecoverslider.core;

import android.view.View;

public interface PageItemClickListener {
    void onItemClick(View view, int position);
}
