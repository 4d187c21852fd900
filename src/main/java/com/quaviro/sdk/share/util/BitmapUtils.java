/*
 * Shrinks a bitmap when its compressed size is over a byte limit. scaledBitmap gets that size from
 * getBitmapLength, which compresses the bitmap into memory. If the size is over the limit, it
 * scales both sides by the ratio of limit to size and returns a new bitmap; otherwise it returns
 * the input unchanged.
 */
package com.quaviro.sdk.share.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * will scale the bitmap down if its compressed length > maxLength.
     */
    public static Bitmap scaledBitmap(Bitmap bitmap, int maxLength, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            Log.i(TAG, "#scaledBitmap bitmap == null");
            return null;
        }
        // A limit of zero or less turns scaling off, so the original bitmap is returned as it is.
        if (maxLength <= 0) {
            Log.i(TAG, "#scaledBitmap maxLength <= 0");
            return bitmap;
        }

        int length = getBitmapLength(bitmap, format, quality);
        Log.i(TAG, "#scaledBitmap bitmap.length = " + length);
        if (length <= maxLength) {
            Log.i(TAG, "#scaledBitmap length <= maxLength");
            return bitmap;
        }

        // This ratio is always below 1 here. For example, maxLength 50000 and length 200000 give
        // 0.25, so a 400x300 bitmap becomes 100x75.
        float scale = maxLength * 1.0f / length;

        Log.i(TAG, "#scaledBitmap scale = " + scale);
        Log.i(TAG, "#scaledBitmap bitmap.width = " + bitmap.getWidth() + " and bitmap.height = " + bitmap.getHeight());
        // Truncation can reach 0 for a very large ratio, and createScaledBitmap does not accept a
        // width or height of 0, so each side is kept at least 1.
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        Log.i(TAG, "#scaledBitmap width = " + width + " and height = " + height);

        // The true flag turns on filtering while scaling. The result is a new bitmap, and the
        // input is not recycled here.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Compresses the bitmap with the given format and quality and counts the output bytes. If
     * compression throws, it returns 0, so scaledBitmap treats the bitmap as within any positive
     * limit.
     */
    public static int getBitmapLength(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(format, quality, baos);
            return baos.toByteArray().length;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
