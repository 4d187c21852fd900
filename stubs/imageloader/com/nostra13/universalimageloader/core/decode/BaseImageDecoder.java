// Stand-in for Universal Image Loader's BaseImageDecoder (com.nostra13.universalimageloader.core.decode): decodes an image
// subsampled to its target size, turned and mirrored by its EXIF orientation.
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.io.InputStream;

public class BaseImageDecoder implements ImageDecoder {
    protected final boolean loggingEnabled;

    public BaseImageDecoder(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        InputStream imageStream = getImageStream(decodingInfo);
        if (imageStream == null) {
            L.e("No stream for image [%s]", decodingInfo.getImageKey());
            return null;
        }
        Bitmap decodedBitmap;
        ImageFileInfo imageInfo;
        try {
            imageInfo = defineImageSizeAndRotation(imageStream, decodingInfo);
            imageStream = resetStream(imageStream, decodingInfo);
            decodedBitmap = BitmapFactory.decodeStream(imageStream, null, prepareDecodingOptions(imageInfo.imageSize, decodingInfo));
        } finally {
            IoUtils.closeSilently(imageStream);
        }
        if (decodedBitmap == null) {
            L.e("Image can't be decoded [%s]", decodingInfo.getImageKey());
            return null;
        }
        return considerExactScaleAndOrientatiton(decodedBitmap, decodingInfo, imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
    }

    protected InputStream getImageStream(ImageDecodingInfo decodingInfo) throws IOException {
        return decodingInfo.downloader.getStream(decodingInfo.imageUri, decodingInfo.extraForDownloader);
    }

    /** Reads the image bounds from the stream (which it uses up) and, for a JPEG file, its EXIF orientation. */
    protected ImageFileInfo defineImageSizeAndRotation(InputStream imageStream, ImageDecodingInfo decodingInfo) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        ExifInfo exif = new ExifInfo(0, false);
        String uri = decodingInfo.imageUri;
        if ("image/jpeg".equals(options.outMimeType) && Scheme.ofUri(uri) == Scheme.FILE) {
            exif = readExif(Scheme.FILE.crop(uri));
        }
        if (exif.rotation == 90 || exif.rotation == 270) {
            return new ImageFileInfo(new ImageSize(options.outHeight, options.outWidth), exif);
        }
        return new ImageFileInfo(new ImageSize(options.outWidth, options.outHeight), exif);
    }

    private ExifInfo readExif(String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            L.e("Can't read EXIF tags from file [%s]", path);
            return new ExifInfo(0, false);
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: return new ExifInfo(0, true);
            case ExifInterface.ORIENTATION_ROTATE_90: return new ExifInfo(90, false);
            case ExifInterface.ORIENTATION_TRANSPOSE: return new ExifInfo(90, true);
            case ExifInterface.ORIENTATION_ROTATE_180: return new ExifInfo(180, false);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: return new ExifInfo(180, true);
            case ExifInterface.ORIENTATION_ROTATE_270: return new ExifInfo(270, false);
            case ExifInterface.ORIENTATION_TRANSVERSE: return new ExifInfo(270, true);
            default: return new ExifInfo(0, false);
        }
    }

    /** A power-of-two sample size that brings the image down to about its target size. */
    protected BitmapFactory.Options prepareDecodingOptions(ImageSize imageSize, ImageDecodingInfo decodingInfo) {
        ImageSize target = decodingInfo.targetSize;
        int scale = 1;
        if (target != null && target.getWidth() > 0 && target.getHeight() > 0) {
            int w = imageSize.getWidth(), h = imageSize.getHeight();
            boolean crop = decodingInfo.viewScaleType == ViewScaleType.CROP;
            // FIT_INSIDE: halve while either side is still larger; CROP: while both are.
            while (crop ? (w / 2 >= target.getWidth() && h / 2 >= target.getHeight())
                        : (w / 2 >= target.getWidth() || h / 2 >= target.getHeight())) {
                w /= 2;
                h /= 2;
                scale *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        if (decodingInfo.bitmapConfig != null) {
            options.inPreferredConfig = decodingInfo.bitmapConfig;
        }
        return options;
    }

    /** A fresh stream of the image: the old one is closed and the image opened again. */
    protected InputStream resetStream(InputStream imageStream, ImageDecodingInfo decodingInfo) throws IOException {
        IoUtils.closeSilently(imageStream);
        return getImageStream(decodingInfo);
    }

    protected Bitmap considerExactScaleAndOrientatiton(Bitmap subsampledBitmap, ImageDecodingInfo decodingInfo, int rotation, boolean flipHorizontal) {
        if (rotation == 0 && !flipHorizontal) {
            return subsampledBitmap;
        }
        Matrix m = new Matrix();
        if (flipHorizontal) {
            m.postScale(-1, 1);
        }
        if (rotation != 0) {
            m.postRotate(rotation);
        }
        Bitmap turned = Bitmap.createBitmap(subsampledBitmap, 0, 0, subsampledBitmap.getWidth(), subsampledBitmap.getHeight(), m, true);
        if (turned != subsampledBitmap) {
            subsampledBitmap.recycle();
        }
        return turned;
    }

    protected static class ExifInfo {
        public final int rotation;
        public final boolean flipHorizontal;

        protected ExifInfo(int rotation, boolean flipHorizontal) {
            this.rotation = rotation;
            this.flipHorizontal = flipHorizontal;
        }
    }

    protected static class ImageFileInfo {
        public final ImageSize imageSize;
        public final ExifInfo exif;

        protected ImageFileInfo(ImageSize imageSize, ExifInfo exif) {
            this.imageSize = imageSize;
            this.exif = exif;
        }
    }
}
