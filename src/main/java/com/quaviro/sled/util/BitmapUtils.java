package com.quaviro.sled.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Decoding images the way they were taken (EXIF rotation), sampled to a size, and compressing them to send. */
public class BitmapUtils {
    /** Standard definition: about 1.2 million pixels and 300 KB. */
    public static final int STANDARD_MAX_PIXELS = 1280 * 960;
    public static final long STANDARD_MAX_SIZE = 300 * 1024;
    /** High definition: about 5 million pixels and 2 MB. */
    public static final int HIGH_MAX_PIXELS = 2560 * 1920;
    public static final long HIGH_MAX_SIZE = 2 * 1024 * 1024;

    /** The clockwise rotation, in degrees, that the image's EXIF asks for; 0 when it asks none. */
    public static int getRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    protected static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap)
            bitmap.recycle();
        return rotated;
    }

    /** Decodes the file (with options, which may be null) and turns it upright. */
    public static Bitmap decodeFileWithRotation(String path, BitmapFactory.Options options) {
        return rotate(BitmapFactory.decodeFile(path, options), getRotation(path));
    }

    /** Decodes the file sampled down to about width x height (never below), upright. */
    public static Bitmap getBitmap(String path, float width, float height) {
        return getBitmap(path, Math.round(width), Math.round(height));
    }

    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = GraphicsHelper.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return decodeFileWithRotation(path, options);
    }

    public static File compressStandardDefinition(File file) {
        return compressDefinition(file, STANDARD_MAX_PIXELS, STANDARD_MAX_SIZE);
    }

    public static File compressHighDefinition(File file) {
        return compressDefinition(file, HIGH_MAX_PIXELS, HIGH_MAX_SIZE);
    }

    /**
     * The image as a JPEG of at most maxPixels pixels and, lowering the quality down to 40, of at most
     * maxSize bytes, written to the temporary folder. An image already within both, or one that can't be
     * decoded, is returned as it is.
     */
    public static File compressDefinition(File file, int maxPixels, long maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        long pixels = (long) bounds.outWidth * bounds.outHeight;
        if (bounds.outWidth <= 0 || (pixels <= maxPixels && file.length() <= maxSize))
            return file;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while ((long) (bounds.outWidth / (options.inSampleSize * 2)) * (bounds.outHeight / (options.inSampleSize * 2)) >= maxPixels)
            options.inSampleSize = Math.max(options.inSampleSize, 1) * 2;
        Bitmap bitmap = decodeFileWithRotation(file.getAbsolutePath(), options);
        if (bitmap == null)
            return file;
        double scale = Math.sqrt((double) maxPixels / ((long) bitmap.getWidth() * bitmap.getHeight()));
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
            if (scaled != bitmap)
                bitmap.recycle();
            bitmap = scaled;
        }
        File out = new File(System.getProperty("java.io.tmpdir"), System.currentTimeMillis() + "_" + file.getName() + ".compress.jpg");
        try {
            for (int quality = 90; ; quality -= 10) {
                try (OutputStream os = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                }
                if (out.length() <= maxSize || quality <= 40)
                    break;
            }
            return out;
        } catch (IOException e) {
            return file;
        } finally {
            bitmap.recycle();
        }
    }
}
