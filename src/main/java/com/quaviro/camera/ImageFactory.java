package com.quaviro.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads, shrinks, recompresses and writes pictures.
 */
public class ImageFactory {

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The picture at path scaled down, keeping its ratio, to fit in width x height (0: that side is
     * free); null when no size is given or the file is no picture.
     */
    public static Bitmap ratioCompressed(String path, int width, int height) {
        if (width <= 0 && height <= 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        float scale = 1f;
        if (width > 0)
            scale = Math.min(scale, (float) width / options.outWidth);
        if (height > 0)
            scale = Math.min(scale, (float) height / options.outHeight);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= options.outWidth * scale && options.outHeight / (sample * 2) >= options.outHeight * scale)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        int w = Math.max(1, Math.round(options.outWidth * scale));
        int h = Math.max(1, Math.round(options.outHeight * scale));
        if (bitmap.getWidth() == w && bitmap.getHeight() == h)
            return bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }

    /**
     * The picture as it comes out of a JPEG compression at that quality (0-100).
     */
    public static Bitmap qualityCompressed(Bitmap bitmap, Integer quality) {
        if (bitmap == null || quality == null)
            return bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
        byte[] bytes = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return result == null ? bitmap : result;
    }

    /**
     * Writes the picture to path as a JPEG, creating its folder.
     */
    public static void storeImage(Bitmap bitmap, String path) throws FileNotFoundException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
