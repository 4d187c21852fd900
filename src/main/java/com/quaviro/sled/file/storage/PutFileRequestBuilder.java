/*
 * Builds a multipart form POST to store/putFile; each setter appends parts in call order, and
 * build() attaches the body built from all of them. Unlike GetFileRequestBuilder, parts
 * accumulate, so calling setFile twice sends two "size" and two "file" parts. Static helpers read
 * a JPEG's EXIF orientation and return a decoded bitmap rotated upright.
 */
package com.quaviro.sled.file.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.HttpRequest;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PutFileRequestBuilder extends Request.Builder {
    protected MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();

    public PutFileRequestBuilder() {
        multipartBodyBuilder.setType(MultipartBody.FORM);
        this.url(HttpRequest.packUrl(ATCompileUtil.FILE_STORAGE_URL, "store/putFile"));
    }

    public void setFileName(String fileName) {
        multipartBodyBuilder.addFormDataPart("fileName", fileName);
    }

    public void setFile(File file) {
        // The part's filename is URL-encoded, e.g. "my file.jpg" becomes "my+file.jpg"; the real
        // name goes separately through setFileName. The body has no media type.
        String fileName = URLEncoder.encode(file.getName());
        multipartBodyBuilder.addFormDataPart("size", file.length() + "");
        multipartBodyBuilder.addFormDataPart("file", fileName,
                RequestBody.create(null, file));
    }

    /**
     * Sends raw bytes with no filename on the file part, so the name has to come from setFileName.
     */
    public void setFileData(byte[] fileData) {
        multipartBodyBuilder.addFormDataPart("size", fileData.length + "");
        multipartBodyBuilder.addFormDataPart("file", null,
                RequestBody.create(null, fileData));
    }

    /**
     * Empty or null ids add no part.
     */
    public void setAccessId(String accessId) {
        if (!TextUtils.isEmpty(accessId))
            multipartBodyBuilder.addFormDataPart("accessId", accessId);

    }

    /**
     * A null type adds no part.
     */
    public void setAccessType(Integer accessType) {
        if (accessType != null)
            multipartBodyBuilder.addFormDataPart("accessType", accessType + "");
    }

    /**
     * Returns degrees to rotate clockwise: 0 for non-JPEG files, for a normal orientation, and
     * when EXIF reading fails. Mirrored orientations map to the nearest rotation and ignore the
     * flip, e.g. ORIENTATION_TRANSVERSE gives 90 and ORIENTATION_FLIP_VERTICAL gives 180.
     */
    public static int getRotation(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int rotation = 0;
        if ("image/jpeg".equalsIgnoreCase(opts.outMimeType)) {
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        rotation = 270;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rotation;
    }

    /**
     * Decodes with the caller's options, then for a nonzero rotation makes a rotated copy and
     * recycles the first bitmap, so only the returned one is usable; at 90 or 270 degrees its
     * width and height are swapped.
     */
    public static Bitmap decodeFileWithRotation(String filepath, BitmapFactory.Options options) {
        Bitmap bm = BitmapFactory.decodeFile(filepath, options);
        int rotation = getRotation(filepath);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(rotation);
            Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            bm.recycle();
            bm = newBm;
        }
        return bm;
    }

    /**
     * The multipart body is built here from every part added so far, so parts must be added before
     * build().
     */
    @Override
    public Request build() {
        this.post(multipartBodyBuilder.build());
        return super.build();
    }
}
