/*
 * Supplies the concrete storage client as a lazily created shared instance with one reused
 * OkHttpClient and no default request settings. Its two shareToNewDiskWithUI overloads let the
 * user pick a target directory through the disk module's select-directory intent, check the
 * returned "uploadAble" flag, show a non-cancelable progress dialog, run the network work on a new
 * background thread, and post success or failure back to the UI handler. The file-id overload asks
 * the server to copy an already-stored file with shareToNewDisk; the local-file overload records
 * an UploadDiskModel and uploads it through DiskSdkClient.
 */
package com.quaviro.sled.file.storage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.activation.MimeType;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@SuppressWarnings("ALL")
public class FileStorageClient extends BaseFileStorageClient {
    protected OkHttpClient okHttpClient;
    /**
     * Created on the first getInstance call and returned from then on.
     */
    protected static FileStorageClient instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private FileStorageClient() {
    }

    public static FileStorageClient getInstance() {
        if (instance == null) {
            instance = new FileStorageClient();
        }
        return instance;
    }

    @Override
    protected OkHttpClient getHttpClient() throws Exception {
        // Built once with 20 s connect, 180 s write and 60 s read timeouts, then reused by every
        // request.
        if (okHttpClient == null) {
            okHttpClient = CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }


    /**
     * Left empty, so requests carry only what their builders set.
     */
    @Override
    protected void requestInitDefault(Request.Builder requestContext) {

    }

    /**
     * Handles only RESULT_OK; any other result shows nothing and sends nothing. The server path
     * joins the chosen directory and name, e.g. dir "/docs" and fileName "a.pdf" give
     * "/docs/a.pdf".
     */
    public void shareToNewDiskWithUI(final BaseActivity activity, final String fileId, String fileName) throws Exception {
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(activity);
        activity.startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    final String dir = data.getStringExtra("fullPath");
                    boolean uploadAble = data.getBooleanExtra("uploadAble", false);
                    // A missing "uploadAble" extra reads as false, so the upload is refused with a
                    // toast and no dialog is shown.
                    if (!uploadAble) {
                        Toast.makeText(activity, R.string.no_upload_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // shareToNewDisk makes a blocking network call, so it runs here; a failure is
                    // kept in ex for the posted Runnable to read.
                    new Thread() {
                        Exception ex;

                        @Override
                        public void run() {
                            super.run();
                            try {
                                String path = dir + "/" + fileName;
                                FileStorageClient.getInstance().shareToNewDisk(fileId, path);
                            } catch (Exception e) {
                                ex = e;
                                e.printStackTrace();
                            }

                            // The dialog is updated from the UI handler, and ex decides between
                            // the success and error messages.
                            BaseApplication.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ex == null)
                                        progressDialog.success(UITools.getLocaleTextResource(R.string.upload_success), null);
                                    else
                                        progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.upload_fail)), null);
                                }
                            });
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Catches Throwable rather than Exception, so even an Error raised while decoding or uploading
     * ends in the dialog's error state rather than leaving it open.
     */
    public void shareToNewDiskWithUI(final BaseActivity activity, final File file, final String fileName) throws Exception {
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(activity);
        activity.startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    final String dir = data.getStringExtra("fullPath");

                    boolean uploadAble = data.getBooleanExtra("uploadAble", false);
                    if (!uploadAble) {
                        Toast.makeText(activity, R.string.no_upload_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    new Thread() {
                        Throwable ex;

                        @Override
                        public void run() {
                            super.run();
                            try {
                                // An empty fileName falls back to the local file's name.
                                String fileTitle = fileName;
                                if (TextUtils.isEmpty(fileTitle))
                                    fileTitle = file.getName();

                                // Without an extension, derive one from the image MIME type if possible
                                String extention = FileUtil.getFileExtentions(fileTitle);
                                if (TextUtils.isEmpty(extention)) {
                                    // inJustDecodeBounds reads only the image header for its MIME
                                    // type, without decoding pixels. Example: title "photo" on a
                                    // PNG becomes "photo.png"; a non-image or undecodable file
                                    // keeps its title unchanged.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                    if (!TextUtils.isEmpty(options.outMimeType)) {
                                        MimeType mimeType = new MimeType(options.outMimeType);
                                        if ("image".equals(mimeType.getPrimaryType())) {
                                            extention = mimeType.getSubType();
                                        }
                                    }
                                    if (!TextUtils.isEmpty(extention)) {
                                        fileTitle = fileTitle + "." + extention;
                                    }
                                }

                                // An existing record for the same local path and target directory
                                // is reused, so localPath, lastModified and targetDir are set only
                                // on new records, while name and size are refreshed every time
                                // before saving.
                                UploadDiskModel uploadDiskModel = UploadDiskModel.getSingle(file.getAbsolutePath(), dir);
                                if (uploadDiskModel == null) {
                                    uploadDiskModel = new UploadDiskModel();
                                    uploadDiskModel.setLocalPath(file.getAbsolutePath());
                                    uploadDiskModel.setLastModified(file.lastModified());
                                    uploadDiskModel.setTargetDir(dir);
                                }
                                uploadDiskModel.setName(fileTitle);
                                uploadDiskModel.setSize(file.length());
                                uploadDiskModel.save();

                                // Any exception thrown by the upload call marks the share as
                                // failed in the dialog.
                                DiskSdkClient.getInstance().upload(uploadDiskModel, null);
                            } catch (Throwable e) {
                                ex = e;
                                e.printStackTrace();
                            }

                            BaseApplication.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ex == null)
                                        progressDialog.success(UITools.getLocaleTextResource(R.string.upload_success), null);
                                    else
                                        progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.upload_fail)), null);
                                }
                            });

                        }
                    }.start();
                }
            }
        });
    }
}
