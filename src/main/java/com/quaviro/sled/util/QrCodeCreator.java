package com.quaviro.sled.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/** QR code images. */
public class QrCodeCreator {
    /** A size x size QR code of the text, black on white; null when the text can't be encoded. */
    public static Bitmap createCode(String text, int size) {
        return encode(text, size, ErrorCorrectionLevel.M);
    }

    /** As createCode, with the logo drawn in its middle at a fifth of its side (with more error correction to make up for it). */
    public static Bitmap createCodeByLogo(String text, int size, Bitmap logo) throws WriterException {
        Bitmap code = encode(text, size, ErrorCorrectionLevel.H);
        if (code == null || logo == null)
            return code;
        int side = size / 5;
        int left = (size - side) / 2;
        new Canvas(code).drawBitmap(logo, null, new Rect(left, left, left + side, left + side), null);
        return code;
    }

    protected static Bitmap encode(String text, int size, ErrorCorrectionLevel level) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
