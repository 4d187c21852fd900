package com.quaviro.sled.email.view;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * Image that pinches and double-taps to zoom; the zooming comes from the PhotoView library.
 */
public class ZoomableImageView extends PhotoView {

	public ZoomableImageView(Context context) {
		super(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
