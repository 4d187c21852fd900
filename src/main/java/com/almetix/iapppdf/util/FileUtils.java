/*
 * Static helpers for storage and signature images. saveImage writes a bitmap to a new file, and
 * for JPEG it first draws the bitmap onto a white canvas, optionally centered in a camera-sized
 * frame. cutImage trims transparent margins by scanning edge columns and rows. obtainFileName
 * builds a timestamped path. savePdfWriteImage ties these together by exporting the handwriting
 * view's area and saving it as a JPEG. None of the helpers throw to callers. saveImage reports
 * every failure as false.
 */
package com.almetix.iapppdf.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import com.almetix.iapppdf.ui.viewer.PDFHandWriteView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File Utils
 */
public class FileUtils {

    /**
     * Evaluated once, when the class is loaded.
     */
    public static final String PATH_SDROOT = Environment
            .getExternalStorageDirectory().toString();

    /**
     * checkSDCard
     */
    public static boolean checkSDCard() {
        // True only for MEDIA_MOUNTED. A read-only mount or a removed card gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


    /**
     * mkDirs
     */
    public static boolean mkDirs(String path) {
        File file = new File(path);
        // File.mkdirs returns false when the directory already exists, so false does not always
        // mean failure.
        return file.mkdirs();
    }


    /**
     * save image
     */
    public static boolean saveImage(Bitmap bitmap, String path,
                                    Bitmap.CompressFormat compressFormat,Camera.Size size) {
        File file = new File(path);
        // Refuses to overwrite, so an existing file yields false.
        if (file.exists())
            return false;
        try {
            if (file.getParent() != null) {
                // The result is not checked. A parent that cannot be created shows up as an
                // exception from createNewFile, caught below.
                mkDirs(file.getParent());
            }
            if (file.createNewFile()) {
                FileOutputStream out = new FileOutputStream(file);
                // JPEG has no alpha, so the image is composed on a white-filled canvas to make
                // transparent areas come out white.
                if (compressFormat.equals(Bitmap.CompressFormat.JPEG)) {
                    Bitmap bmpJPEG = null;
                    if(size!=null){
                        bmpJPEG=Bitmap.createBitmap(size.width, size.height,
                                bitmap.getConfig());
                    }else{
                        bmpJPEG=Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                                bitmap.getConfig()==null?Bitmap.Config.ARGB_8888:bitmap.getConfig());
                    }

                    Canvas cv = new Canvas(bmpJPEG);
                    cv.drawColor(Color.WHITE);
                    if(size!=null){

                        // Centers the bitmap in the frame with integer division. For a 800x600
                        // frame and a 700x525 bitmap, it is drawn at (50, 37).
                        cv.drawBitmap(bitmap, (size.width - bitmap.getWidth()) / 2,
                                (size.height - bitmap.getHeight()) / 2, null);
                    }else{

                        cv.drawBitmap(bitmap, 0, 0, null);
                    }
                    // Quality 100. The value is ignored by lossless formats but applies to JPEG.
                    bmpJPEG.compress(compressFormat, 100, out);
                } else {
                    bitmap.compress(compressFormat, 100, out);
                }
                out.close();
                return true;
            }
        } catch (Exception e) {
            Log.e("FileUtils", "saveImage error:" + e.toString());
        }
        return false;
    }

    /**
     * cut image
     */
    public static Bitmap cutImage(Bitmap bitmap) {
        // Each pass stops at the first column or row holding a non-transparent pixel. Until then
        // it records the index of the transparent line just scanned. For a width of 10 with ink in
        // columns 3..6, left ends at 2 and right ends at 7.
        int left = 0;
        int top = 0;
        int right = bitmap.getWidth() - 1;
        int bottom = bitmap.getHeight() - 1;
        int i, j, clr;
        for (i = 0; i < bitmap.getWidth(); i++) {
            clr = 0;
            for (j = 0; j < bitmap.getHeight(); j++) {
                if (bitmap.getPixel(i, j) != Color.TRANSPARENT) {
                    clr = bitmap.getPixel(i, j);
                    break;
                }
            }
            if (clr != 0) {
                break;
            } else {
                left = i;
            }
        }
        for (i = 0; i < bitmap.getHeight(); i++) {
            clr = 0;
            for (j = 0; j < bitmap.getWidth(); j++) {
                if (bitmap.getPixel(j, i) != Color.TRANSPARENT) {
                    clr = bitmap.getPixel(j, i);
                    break;
                }
            }
            if (clr != 0) {
                break;
            } else {
                top = i;
            }
        }
        for (i = bitmap.getWidth() - 1; i >= 0; i--) {
            clr = 0;
            for (j = 0; j < bitmap.getHeight(); j++) {
                if (bitmap.getPixel(i, j) != Color.TRANSPARENT) {
                    clr = bitmap.getPixel(i, j);
                    break;
                }
            }
            if (clr != 0) {
                break;
            } else {
                right = i;
            }
        }
        for (i = bitmap.getHeight() - 1; i >= 0; i--) {
            clr = 0;
            for (j = 0; j < bitmap.getWidth(); j++) {
                if (bitmap.getPixel(j, i) != Color.TRANSPARENT) {
                    clr = bitmap.getPixel(j, i);
                    break;
                }
            }
            if (clr != 0) {
                break;
            } else {
                bottom = i;
            }
        }
        // A fully transparent bitmap drives left to width-1 and right to 0, so the original bitmap
        // is returned uncropped.
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        // The width is right - left, so in the example above the crop starts at column 2 and spans
        // 5 columns, covering columns 2..6.
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom
                - top);
    }

    /**
     * obtain filename
     */
    public static String obtainFileName(String path,
                                        Bitmap.CompressFormat compressFormat) {
        // Second-level timestamps mean two calls in the same second give the same name, and
        // saveImage then returns false for the second one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.SIMPLIFIED_CHINESE);
        if (compressFormat.equals(Bitmap.CompressFormat.JPEG)) {
            path += File.separator + sdf.format(new Date()) + ".jpg";
        } else if (compressFormat.equals(Bitmap.CompressFormat.PNG)) {
            path += File.separator + sdf.format(new Date()) + ".png";
        } else {
            // Formats other than JPEG and PNG also get a .jpg extension.
            path += File.separator + sdf.format(new Date()) + ".jpg";
        }
        return path;
    }

    /**
     * save pdf write image
     *
     * @param pdfHandWriteView
     */
    public static boolean  savePdfWriteImage(PDFHandWriteView pdfHandWriteView,String filePath) {

        // The export is saved as JPEG with no frame size, so it is flattened onto white at its own
        // dimensions. The call fails if filePath already exists.
        Bitmap bitmap=pdfHandWriteView.exportToBitmapArea(pdfHandWriteView.getAdjustiveCoordinatesRect(1.0f));
        return saveImage(bitmap,filePath, Bitmap.CompressFormat.JPEG,null);

    }
}
