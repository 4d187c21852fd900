package com.quaviro.sled.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Scales a picked picture down to fit a maximum width and height, and re-encodes it at a quality,
 * into a copy in the picker's folder (with the original's EXIF data); a picture that needs neither
 * is handed back as it is.
 */
public class ImageResizer {
    protected final File externalFilesDirectory;
    protected final ExifDataCopier exifDataCopier;

    public ImageResizer(File externalFilesDirectory, ExifDataCopier exifDataCopier) {
        this.externalFilesDirectory = externalFilesDirectory;
        this.exifDataCopier = exifDataCopier;
    }

    /** The path of the picture to hand back; the original's on any failure. */
    public String resizeImageIfNeeded(String imagePath, Double maxWidth, Double maxHeight, Integer imageQuality) {
        boolean shouldScale = maxWidth != null || maxHeight != null;
        boolean shouldCompress = imageQuality != null && imageQuality > 0 && imageQuality < 100;
        if (!shouldScale && !shouldCompress)
            return imagePath;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null)
                return imagePath;
            double width = bitmap.getWidth(), height = bitmap.getHeight();
            double scale = 1;
            if (maxWidth != null && width > maxWidth)
                scale = Math.min(scale, maxWidth / width);
            if (maxHeight != null && height > maxHeight)
                scale = Math.min(scale, maxHeight / height);
            Bitmap scaled = scale < 1 ? Bitmap.createScaledBitmap(bitmap, (int) Math.max(1, width * scale), (int) Math.max(1, height * scale), true) : bitmap;
            boolean png = imagePath.toLowerCase().endsWith(".png");
            File out = new File(externalFilesDirectory, "scaled_" + new File(imagePath).getName());
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, shouldCompress ? imageQuality : 100, stream);
            }
            exifDataCopier.copyExif(imagePath, out.getPath());
            return out.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return imagePath;
        }
    }
}
