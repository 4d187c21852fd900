package com.quaviro.nativeplugin.plugins.mapping.cordova;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.quaviro.sled.util.GraphicsHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilePlugin extends CordovaPlugin {
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext cc) throws JSONException {
        // The method returns true whatever the action, so every name counts as handled; a name
        // matching no branch gets no reply at all.
        if(action.equals("readAsString")) {
            this.readAsString(args,cc);
        } else if(action.equals("writeAsString")) {
            this.writeAsString(args, cc);
        } else if(action.equals("removeFile")) {
            this.deleteFile(args,cc);
        } else if(action.equals("imageCompress")) {
            // These are copied into final locals so the anonymous Runnable can capture them. The
            // reply comes later from a pool thread, after execute has already returned true.
            final JSONArray params = args;
            final CallbackContext cc1 = cc;
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    imageCompress(params,cc1);
                }
            });
        } else if(action.equals("getImageInfo")) {
            this.getImageInfo(args,cc);
        } else if("getFileUrl".equals(action)) {
            this.getFileUrl(args,cc);
        }

        return true;
    }

    private void readAsString(JSONArray args,CallbackContext cc){
        try {
            // Bytes are decoded as GBK, the same charset writeAsString encodes with, so a write
            // followed by a read returns the same text.
            String econding = "GBK";
            String uri = args.getString(0);
            if(uri.startsWith("file://")){
                uri = uri.substring("file://".length());
            }
            File file = new File(uri);

            // A missing path and a directory both get the same "Can not find" error.
            if(file.exists() && file.isFile()) {
                InputStreamReader reader = new InputStreamReader(new FileInputStream(file), econding);
                BufferedReader bufferedReader = new BufferedReader(reader);
                String result = "";
                char[] buffer = new char[1024];
                int count;
                // The loop reads up to 1024 chars at a time and appends them until read returns
                // -1. The whole file is then sent as one success string.
                while((count = bufferedReader.read(buffer)) != -1) {
                    result += new String(buffer, 0, count);
                }
                cc.success(result);

                reader.close();
            } else {
                cc.error("Can not find the file.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        }
    }

    private void writeAsString(JSONArray args,CallbackContext cc){
        try {
            String econding = "GBK";
            String uri = args.getString(0);
            String content = args.getString(1);
            if(uri.startsWith("file://")){
                uri = uri.substring("file://".length());
            }
            File file = new File(uri);

            // createNewFile runs only for a missing file. FileOutputStream then truncates any
            // existing content, so each write replaces the file rather than appending to it.
            if(!file.exists()){
                file.createNewFile();
            }

            FileOutputStream os = new FileOutputStream(file);
            os.write(content.getBytes(econding));
            cc.success("ok");

            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        }
    }

    private void deleteFile(JSONArray args, CallbackContext cc){
        try{
            String uri = args.getString(0);
            if(uri.startsWith("file://")){
                uri = uri.substring("file://".length());
            }
            File file = new File(uri);

            // exists() is also true for directories, so an empty directory path can be deleted
            // here.
            if(file.exists()){
                file.delete();
                cc.success("ok");
            } else {
                cc.error("Can not find the file.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        }
    }

    private void getImageInfo(JSONArray args,CallbackContext cc){
        try{
            String imgPath = args.getString(0);

            if(imgPath.isEmpty()){
                cc.error("Can not find the image.");
                return;
            }

            if(imgPath.startsWith("file://")){
                imgPath = imgPath.substring("file://".length());
            }

            File file = new File(imgPath);
            if(!file.exists()) {
                cc.error("Can not find the image.");
                return;
            }

            // This is a full pixel decode, not a bounds-only pass, so memory use grows with the
            // image's pixel count.
            Bitmap imageBitmap = BitmapFactory.decodeFile(imgPath);
            if(imageBitmap == null) {
                cc.error("Can not decode the image.");
                return;
            }

            org.json.JSONObject result = new org.json.JSONObject();
            result.put("width",imageBitmap.getWidth());
            result.put("height",imageBitmap.getHeight());
            // size is the decoded bitmap's pixel memory, not the file length. A 1000×800 image at
            // 4 bytes per pixel gives 3,200,000.
            result.put("size",imageBitmap.getByteCount());

            cc.success(result);
        } catch (JSONException e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        }
    }

    private void imageCompress(JSONArray args,CallbackContext cc){
        try{
            // Only "source" is required; if it is missing, getString throws and the JSONException
            // branch reports it. Every other key falls back to a default.
            JSONObject ags = args.getJSONObject(0);
            String imgPath = ags.getString("source");
            String savePath = ags.optString("savePath", "");
            String width = ags.optString("width", "");
            String height = ags.optString("height", "");
            boolean isSaved = ags.optBoolean("isSaved", true);
            String returnType = ags.optString("returnType", "uri");

            if(imgPath.startsWith("file://")){
                imgPath = imgPath.substring("file://".length());
            }

            if(savePath.startsWith("file://")){
                savePath = savePath.substring("file://".length());
            }

            File file = new File(imgPath);

            if(!file.exists()) {
                cc.error("Can not find the image.");
                return;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass fills opts.outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, opts);

            // The explicit size is used only when both width and height are non-empty; otherwise
            // the screen size is the target. Non-numeric values make parseInt throw, which the
            // generic Exception branch reports.
            if(!width.equals("") && !height.equals("")){
                opts.inSampleSize = GraphicsHelper.calculateInSampleSize(opts, Integer.parseInt(width), Integer.parseInt(height));
            }
            else{
                WindowManager wm = (WindowManager)cordova.getActivity().getSystemService(Context.WINDOW_SERVICE);
                opts.inSampleSize = GraphicsHelper.calculateInSampleSize(opts, wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
            }
            // This flag must be reset, or the next decode would again return only bounds and no
            // bitmap.
            opts.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);

            // The image is written only when isSaved is true and a save path was given, so the
            // defaults save only when savePath is supplied.
            if(isSaved && !savePath.isEmpty()){
                GraphicsHelper.saveBitmap(bitmap, savePath);
            }


            // "base64" returns the downsampled bitmap re-encoded as JPEG whether or not it was
            // saved. "uri" returns savePath as given, which is "" when none was passed. Any other
            // returnType sends no reply.
            if(returnType.equals("base64")){
                cc.success(bitmapToBase64(bitmap));
            }
            else if(returnType.equals("uri")){
                cc.success(savePath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        } catch (Exception e){
            e.printStackTrace();
            cc.error(e.getMessage());
        }

    }

    /**
     * A null bitmap yields null. Otherwise the result is a JPEG at quality 50, Base64-encoded.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                baos.flush();
                baos.close();

                // Reading the bytes after close works because closing a ByteArrayOutputStream has
                // no effect on its buffer.
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps lines and adds a trailing newline, so the string holds line
                // breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The second flush and close, on an already closed ByteArrayOutputStream, do nothing.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    //base64转为bitmap
    public static Bitmap base64ToBitmap(String base64Data) {
        // Malformed Base64 makes decode throw IllegalArgumentException. Bytes that are not an
        // image make decodeByteArray return null.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    }

    /**
     * 根据媒体地址，返回文件的 uri 和文件名
     *
     * @param args
     * @param callbackContext
     */
    private void getFileUrl(JSONArray args, CallbackContext callbackContext) {

        try {

            // "mediaUrl" is parsed as a content URI and queried for the media store DATA column,
            // which holds the item's filesystem path.
            JSONObject options = args.getJSONObject(0);
            String myImageUrl = options.getString("mediaUrl");
            Uri uri = Uri.parse(myImageUrl);
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,
                    proj, null, null, null);
            int actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            String img_path = actualimagecursor
                    .getString(actual_image_column_index);
            File file = new File(img_path);
            String fileUri = Uri.fromFile(file).toString();

            JSONObject resultObj = new JSONObject();
            String fileName = null;
            if (!TextUtils.isEmpty(fileUri)
                    && (fileUri.contains("."))) {
                fileName = fileUri.substring(fileUri
                        .lastIndexOf("/") + 1);
                if (TextUtils.isEmpty(fileName)
                        || !(fileName.contains("."))) {
                    fileName = null;
                }
            }

            resultObj.put("fileUri", fileUri);
            // org.json removes a key put with a null value, so fileName is absent from the result
            // rather than null.
            resultObj.put("fileName", fileName);

            callbackContext.success(resultObj);

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

}
