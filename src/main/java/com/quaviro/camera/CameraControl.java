/*
 * Launches the platform camera, crop, video and sound recorders and an in-app photo picker, then
 * reports the resulting file paths through a callback. Each launching method starts an activity
 * for result under its own request code, and most store the output Uri in resultUri.
 * onActivityResult must then receive the activity's results so that it can continue the flow using
 * that Uri and the shared Config. A captured or picked image can chain into cropping and then
 * compression, with sourcePath and savePath rewritten between the steps. Success, cancel and
 * failure are all sent as a map through callback.success.
 */
package com.quaviro.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.quaviro.camera.imgselector.ImageLoad.PhotoSelectActivity;
import com.quaviro.nativeplugin.channel.ICallbackContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraControl {
    private static final String TAG = "CameraControl";
    /**
     * The request codes are matched in onActivityResult's switch, so each must stay distinct from
     * the others.
     */
    private static final int request_take_img = 126;
    private static final int request_crop_img = 409;
    private static final int request_take_video = 46;
    private static final int request_take_audio = 163;
    private static final int request_select_img = 729;
    /**
     * Set by the launching method and read back in onActivityResult, so only one request should be
     * in flight per instance at a time.
     */
    private Uri resultUri;
    public ICallbackContext callback;
    public Map<String, Object> params;

    public Config config;


    private Activity activity;

    /**
     * A null params map is replaced by an empty one, so Config falls back to its defaults instead
     * of failing on lookups.
     */
    public CameraControl(Activity activity, Map<String, Object> params, ICallbackContext callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        for (String key : params.keySet()) {
            Log.e(TAG, "key=" + key);
            Log.e(TAG, "value=" + params.get(key));
        }
        this.activity = activity;
        this.params = params;
        this.callback = callback;
        // Config copies the recognised keys once here; later steps mutate its sourcePath and
        // savePath rather than params.
        this.config = new Config(params);
    }

    //调用系统拍照
    public void captureImage() {
        //保存照片路径
        File file;
        // An explicit savePath is opened, or created empty, so the camera writes there; otherwise
        // a timestamped .jpg is made in the cache directory.
        if (config.savePath != null) {
            file = getFile(config.savePath);
        } else {
            file = getCacheFile(System.currentTimeMillis() + ".jpg");
        }

        resultUri = getUri(file);

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); //系统常量， 启动相机的关键
        intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri); // 指定照片输出位置
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The constructor replaces Config's "front" initializer with null when the key is absent,
        // so the front-camera extra is sent only when params carry "front" explicitly.
        if (config.cameraDirection != null){
            if (config.cameraDirection.equals("front")) {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }
        }

        activity.startActivityForResult(intent, request_take_img);
    }

    //调用系统裁剪
    public void cropImage() {

        // Cropping needs an existing source image, so a missing or empty sourcePath reports code
        // 400 before any intent is built.
        if (config.sourcePath == null || config.sourcePath.equals("")) {
            fail(400, "参数错误");
            return;
        }

        // Without a savePath the crop output goes to a new timestamped cache file; when the camera
        // flow calls this, savePath equals sourcePath and the crop overwrites the photo in place.
        if (config.savePath == null) {
            File file = getCacheFile(System.currentTimeMillis() + ".jpg");
            if (file != null) {
                config.savePath = file.getAbsolutePath();
            }
        }

        Uri sourceUri = getUri(getFile(config.sourcePath));
        if (sourceUri == null) {
            fail(400, "参数错误");
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");

        //保存文件格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        //宽高比
        if (config.cropWidth != 0 && config.cropHeight != 0) {
            // The aspect ratio is sent only when both sides are non-zero, e.g. cropWidth 1 and
            // cropHeight 1 gives a square; a single zero leaves the ratio free.
            intent.putExtra("aspectX", config.cropWidth);
            intent.putExtra("aspectY", config.cropHeight);
        }
        // With return-data false the cropper writes to EXTRA_OUTPUT instead of returning a bitmap,
        // which is why resultUri is set just below.
        intent.putExtra("return-data", false);
        intent.putExtra("crop", "true");

        resultUri = getUri(getFile(config.savePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri); // 指定裁剪结果输出位置
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("noFaceDetection", true);//no face detection
        activity.startActivityForResult(intent, request_crop_img);
    }

    //图片选择
    public void selectImage() {
        // The picker receives maxSelect under "MaxNum" and returns its picks as a "data" string
        // list, which the request_select_img branch reads.
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra("MaxNum", config.maxSelect);
        activity.startActivityForResult(intent, request_select_img);

    }

    //调用系统录制视频
    public void captureVideo() {
        //启动系统视频录制的Action
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Video always goes to a new timestamped .mp4 in the cache directory; savePath is ignored
        // here.
        resultUri = getUri(getCacheFile(System.currentTimeMillis() + ".mp4"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri); // 指定视频输出位置
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //0为最小画质
        activity.startActivityForResult(intent, request_take_video);
    }

    //调用系统录制音频
    public void captureAudio() {

        // No output Uri is given, so the recorder chooses the location and the result Uri comes
        // back in the returned intent's data.
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        activity.startActivityForResult(intent, request_take_audio);
    }

    /**
     * Compresses config.sourcePath into a new cache file and reports its path; resizing comes
     * first, then JPEG quality reduction.
     */
    public void compressImage() {
        if (config.sourcePath == null || config.sourcePath.equals("")) {
            fail(400, "参数错误");
            return;
        }

        Bitmap bitmap;
        // Resizes to targetWidth by targetHeight, where -1 means the size was not configured.
        bitmap = ImageFactory.ratioCompressed(config.sourcePath, config.targetWidth, config.targetHeight);

        // When quality is set and resizing produced no bitmap, the full image is decoded so that
        // quality compression still has input.
        if (config.quality != null) {
            if (bitmap == null) {
                bitmap = ImageFactory.getBitmap(config.sourcePath);
            }
            bitmap = ImageFactory.qualityCompressed(bitmap, config.quality);
        }


        try {
            // savePath is always moved to a fresh cache file, so a crop result is not overwritten
            // by its compressed copy; if no file can be made, the previous savePath is kept.
            File file = getCacheFile(System.currentTimeMillis() + ".jpg");
            if (file != null) {
                config.savePath = file.getAbsolutePath();
            }
            // A FileNotFoundException while writing ends the flow with code 103.
            ImageFactory.storeImage(bitmap, config.savePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fail(103, "图片保存至相册失败");
            return;
        }

        succ(config.savePath);
    }


    /**
     * Applies the same resize and quality steps to each picked path and reports every output
     * together.
     */
    public void compressImage(List<String> pathlist) {
        List<String> outs = new ArrayList<>();

        for (String path :
                pathlist) {

            Bitmap bitmap;
            bitmap = ImageFactory.ratioCompressed(path, config.targetWidth, config.targetHeight);

            if (config.quality != null) {
                if (bitmap == null) {
                    bitmap = ImageFactory.getBitmap(path);
                }
                bitmap = ImageFactory.qualityCompressed(bitmap, config.quality);
            }

            try {

                // The output count is appended so names stay unique within one millisecond, e.g.
                // T_0.jpg and T_1.jpg for two images at time T.
                File file = getCacheFile(System.currentTimeMillis() + "_" + outs.size() + ".jpg");
                ImageFactory.storeImage(bitmap, file.getAbsolutePath());
                outs.add(file.getAbsolutePath());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fail(103, "图片保存至相册失败");
                // One failed write aborts the whole batch; outputs already written are not
                // reported.
                return;
            }

        }
        succ(outs);
    }


    /**
     * Results with codes other than RESULT_OK or RESULT_CANCELED, and unknown request codes, send
     * nothing to the callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A cancel from any launched activity reports status "cancel" with code 200.
        if (resultCode == Activity.RESULT_CANCELED) {
            cancle();
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case request_take_img: {

                    Bitmap bm = null;
                    try {
                        bm = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(resultUri));
                        if (bm != null) bm.getByteCount();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Both paths point at the captured file, so a following crop or compress
                    // starts from it and a crop replaces it.
                    config.sourcePath = getAbsolutePath(activity, resultUri);
                    config.savePath = getAbsolutePath(activity, resultUri);
                    // Cropping takes priority; compression then happens in the request_crop_img
                    // branch once the crop returns.
                    if (config.isCrop) {
                        cropImage();
                    } else if (config.isComprass()) {
                        compressImage();
                    } else {
                        succ(resultUri);
                    }
                    return;
                }

                // resultUri still holds the crop output set in cropImage.
                case request_crop_img: {
                    config.sourcePath = getAbsolutePath(activity, resultUri);
                    config.savePath = getAbsolutePath(activity, resultUri);
                    //判断是否压缩
                    if (config.isComprass()) {
                        compressImage();
                    } else {
                        succ(resultUri);
                    }
                    return;
                }

                case request_take_video: {
                    succ(resultUri);
                    return;
                }
                // A missing result intent is reported as code 404 because the recorded file's Uri
                // can only come from it.
                case request_take_audio: {
                    if (intent == null) {
                        fail(404, "未知错误");
                        return;
                    }

                    succ(intent.getData());
                    return;
                }
                case request_select_img: {

                    if (intent == null) {
                        fail(404, "未知错误");
                        return;
                    }

                    // Each entry is a Uri string, resolved to a file path before the paths are
                    // cropped, compressed or reported.
                    ArrayList<String> uris = intent.getStringArrayListExtra("data");
                    ArrayList<String> paths = new ArrayList<>();

                    // Cropping runs only for exactly one picked image with isCrop set; a
                    // multi-image pick goes straight to compression or reporting.
                    if (uris != null) {
                        for (String uri : uris) {
                            Log.e(TAG, "uri=" + getAbsolutePath(activity, Uri.parse(uri)));
                            paths.add(getAbsolutePath(activity, Uri.parse(uri)));
                        }

                        //多选不进入裁剪
                        if (paths.size() == 1 && config.isCrop) {

                            // The picked path is wrapped in this app's own Uri so the cropper can
                            // be granted access to it, then turned back into a path for Config.
                            resultUri = getUri(new File(paths.get(0)));

                            config.sourcePath = getAbsolutePath(activity, resultUri);
                            config.savePath = getAbsolutePath(activity, resultUri);
                            cropImage();
                        } else {
                            if (config.isComprass()) {
                                compressImage(paths);
                            } else {
                                succ(paths);
                            }

                        }

                    } else {
                        fail(404, "未知错误");
                    }

                    return;
                }
                default:
                    break;
            }
        }
    }


    /**
     * The Uri is first reduced to a file path, which may be null if it cannot be resolved.
     */
    public void succ(Uri file_uri) {
        succ(getAbsolutePath(activity, file_uri));
    }

    public void succ(String file_uri) {
        List<String> uris = new ArrayList<>();
        uris.add(file_uri);
        succ(uris);
    }


    /**
     * Success uses code 100; with no callback the result is dropped.
     */
    public void succ(List<String> file_uri) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", "success");
        result.put("code", 100);
        result.put("message", "");
        result.put("filePaths", file_uri);

        if (callback != null) {
            callback.success(result);
        }
    }

    /**
     * Cancel always sends an empty filePaths list with code 200.
     */
    public void cancle() {
        List<String> file_uri = new ArrayList<>();
        Map<String, Object> result = new HashMap<>();
        result.put("status", "cancel");
        result.put("code", 200);
        result.put("message", "");
        result.put("filePaths", file_uri);

        if (callback != null) {
            callback.success(result);
        }
    }

    /**
     * Failures are also delivered through callback.success, so the receiver must tell them apart
     * by status and code.
     */
    public void fail(int code, String msg) {
        List<String> file_uri = new ArrayList<>();
        Map<String, Object> result = new HashMap<>();
        result.put("status", "fail");
        result.put("code", code);
        result.put("message", msg);
        result.put("filePaths", file_uri);

        if (callback != null) {
            callback.success(result);
        }

    }

    /**
     * Creates an empty file when the path does not exist yet; a creation failure is only logged
     * and the File is returned anyway.
     */
    private File getFile(String path) {
        if (path == null) return null;
        File picFile = new File(path);
        if (!picFile.exists()) {
            try {
                boolean isSuccess = picFile.createNewFile();
                Log.e(TAG, "create file " + path + " is success->" + isSuccess);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "this file path is " + picFile.getAbsolutePath());
        return picFile;
    }

    /**
     * Uses a temp folder under external storage named after the package when that storage is
     * mounted, otherwise the app's internal files directory; parent folders and an empty file are
     * created as needed.
     */
    private File getCacheFile(String picName) {
        String filePath = null;

        // SD卡是否存在
        boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isSDCardExist) {
            filePath = activity.getFilesDir().getPath();
        } else {
            // SD卡路径
            filePath = Environment.getExternalStorageDirectory().getPath() + "/" + activity.getPackageName() + "/temp";
        }

        if (filePath == null) return null;
        File parent = new File(filePath);
        if (!parent.exists()) {
            parent.mkdirs();
        }

        File file = new File(filePath, picName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * From API 24 a FileProvider content Uri is used, and its authority must match the provider
     * declared for the package with the ".fileprovider" suffix; older versions use a plain file
     * Uri.
     */
    private Uri getUri(File file) {

        if (file == null) return null;
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Returns null for a null Uri or when the path cannot be resolved.
     */
    private static String getAbsolutePath(final Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String data = null;
        String scheme = uri.getScheme();
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            // The app's own address (getUri): its first segment names a root of link_file_paths.xml.
            String root = uri.getPathSegments().get(0);
            // Unknown roots fall back to the external storage directory.
            File dir = "files".equals(root) ? context.getFilesDir() : "cache".equals(root) ? context.getCacheDir()
                    : "external_files".equals(root) ? context.getExternalFilesDir(null)
                    : "external_cache".equals(root) ? context.getExternalCacheDir() : Environment.getExternalStorageDirectory();
            // The root segment plus its two slashes is dropped, e.g. "/cache/a.jpg" with root
            // "cache" skips 5 + 2 = 7 characters, leaving "a.jpg" under the cache directory.
            data = new File(dir, uri.getPath().substring(root.length() + 2)).getAbsolutePath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Another app's address, the media store's say, names its file in the data column.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                // A missing row or a missing data column leaves the result null.
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0)
                    data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        }
        return data;

    }

    //获取图片参数
    public static class Config {

        /**
         * Initial values are overwritten by the constructor, which supplies its own fallbacks for
         * absent or mistyped keys.
         */
        String cameraDirection = "front";
        String sourceType;
        Integer quality = null;
        boolean isCrop = false;
        int targetWidth = -1;
        int targetHeight = -1;
        boolean saveToPhotoAlbum = false;
        String sourcePath;
        String savePath=null;
        int cropWidth = 0;
        int cropHeight = 0;
        float Cutting;
        int maxSelect = 1;

        public Config(Map<String, Object> params) {

            // A value of the wrong type counts as absent, e.g. a String "800" for targetWidth
            // yields -1.
            this.cameraDirection = params.get("cameraDirection") instanceof String ? (String) params.get("cameraDirection") : null;
            this.isCrop = params.get("isCrop") instanceof Boolean ? (boolean) (Boolean) params.get("isCrop") : false;
            this.quality = params.get("quality") instanceof Integer ? (Integer) params.get("quality") : null;
            this.targetWidth = params.get("targetWidth") instanceof Integer ? (int) (Integer) params.get("targetWidth") : -1;
            this.targetHeight = params.get("targetHeight") instanceof Integer ? (int) (Integer) params.get("targetHeight") : -1;
            this.sourcePath = params.get("sourcePath") instanceof String ? (String) params.get("sourcePath") : null;
            this.savePath = params.get("savePath") instanceof String ? (String) params.get("savePath") : null;
            this.maxSelect = params.get("maxSelect") instanceof Integer ? (int) (Integer) params.get("maxSelect") : 1;
            this.cropWidth = params.get("cropWidth") instanceof Integer ? (int) (Integer) params.get("cropWidth") : 0;
            this.cropHeight = params.get("cropHeight") instanceof Integer ? (int) (Integer) params.get("cropHeight") : 0;
        }

        /**
         * True when any of quality, targetWidth or targetHeight is set, e.g. targetWidth 800 alone
         * gives true.
         */
        boolean isComprass() {

            if (quality == null && targetHeight == -1 && targetWidth == -1) {
                return false;
            } else {
                return true;
            }
        }


    }

}
