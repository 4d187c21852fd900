package com.quaviro.sled.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;

/** Reads a QR code in a picture (a long press on a chat image) and acts on it. */
public class QDecoderHandler {
    /** The text of the QR code in the bitmap; null when it holds none. */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (NotFoundException | com.google.zxing.ChecksumException | com.google.zxing.FormatException e) {
            return null;
        }
    }

    /** A web address found is opened; other text is shown; with no code a toast says so. */
    public static void tryHandlerImage(Context context, Bitmap bitmap) {
        String text = decode(bitmap);
        if (StringUtil.isNullOrWhiteSpace(text)) {
            Toast.makeText(context, R.string.scan_nothing, Toast.LENGTH_SHORT).show();
            return;
        }
        String lower = text.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            try {
                ModuleApiManager.getDiscoveryApi().invoke(context, "[OpenUrl]\nurl=" + text, null);
            } catch (Exception e) {
                LogPrint.error(e);
            }
        } else
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
