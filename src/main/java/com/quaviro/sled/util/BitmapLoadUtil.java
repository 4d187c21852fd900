package com.quaviro.sled.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.quaviro.sled.io.InputStreamUtil;

public class BitmapLoadUtil {
    /** Decodes the stream sampled down to the view's size (the screen's before it is laid out); closes the stream. */
    public static Bitmap decode(InputStream is, View view) throws IOException {
        byte[] bytes = InputStreamUtil.toBytes(is);
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
        options.inSampleSize = GraphicsHelper.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
    }
}
