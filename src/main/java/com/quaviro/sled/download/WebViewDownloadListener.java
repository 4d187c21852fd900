/*
 * Handles WebView download requests. It picks a file name and lets the user choose, through an
 * action sheet, between downloading and opening the file locally or copying it to cloud disk
 * storage. The name comes from a "filename" query parameter, else the Content-Disposition header,
 * else a suffix mapped from the MIME type. The cloud path asks for a target directory, downloads
 * through RemoteFile on a worker thread, records an UploadDiskModel and uploads it. It then shows
 * success or failure in a dialog posted to the UI handler.
 */
package com.quaviro.sled.download;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.MimeMap;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.ProgressDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewDownloadListener implements android.webkit.DownloadListener{
    protected Activity activity;

    public WebViewDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String tempUrl, final String userAgent, String contentDisposition, final String mimetype, final long contentLength) {
        // Requests are ignored while the activity is finishing, since the sheet and dialogs need a
        // live window.
        if(activity.isFinishing())
            return;
        final String url = ATCompileUtil.tryCompatUrlForSZGA(tempUrl);
        String fileName = null;

        try {
            // The header is decoded first so percent-encoded names can match the regex below. If
            // decoding throws, the error is printed and the raw header is used.
            contentDisposition = URLDecoder.decode(contentDisposition);
        }catch (Throwable e){
            e.printStackTrace();
        }

        Map<String, String> paramsMap = CRequest.URLRequest(url);
        if (paramsMap.containsKey("filename")) {
            fileName = paramsMap.get("filename");
        }

        if (TextUtils.isEmpty(fileName)) {
            // The regex captures up to the next semicolon, and quotes are then stripped. For
            // example, 'attachment; filename="a b.pdf"' yields a b.pdf.
            Pattern pattern = Pattern.compile("filename=([^;]+);?");
            Matcher matcher = pattern.matcher(contentDisposition);
            if (matcher.find())
                fileName = matcher.toMatchResult().group(1).replace("\"", "");
        }
        if (TextUtils.isEmpty(fileName)) {
            String fn = MimeMap.getSuffixName(mimetype);
            if (!TextUtils.isEmpty(fn))
                fileName = fn;
        }

        final ActionSheet actionSheet = new ActionSheet(activity){
            @Override
            public void hide() {
                super.hide();
                WebViewDownloadListener.this.onActionSheetHide();
            }
        };

        final String finalFileName = fileName;

        final List<String> textList = new ArrayList<>();
        // An option is listed only when its feature flag is on. With neither flag on, a toast says
        // downloading is disabled and nothing else happens.
        if (ATCompileUtil.ATGlobal.IS_ALLOW_SAVE_FILE) {
            textList.add(UITools.getLocaleTextResource(R.string.download_and_open));
        }
        if (ATCompileUtil.DISK_ENABLED) {
            textList.add(UITools.getLocaleTextResource(R.string.save_file_to_cloud_storage));
        }
        if (textList.isEmpty()) {
            BaseApplication.Instance.postToast(R.string.the_file_download_function_has_been_disabled, Toast.LENGTH_SHORT);
            return;
        }

        final String[] texts = textList.toArray(new String[0]);
        actionSheet.show(texts,
        new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer index) {
                // The chosen entry is matched by its text, not its position, because the list may
                // hold one or two entries. For example, with only cloud storage enabled, index 0
                // is the save-to-cloud item.
                if (texts[index].equals(UITools.getLocaleTextResource(R.string.download_and_open)))
                    new RemoteFile(url, finalFileName).openFile(activity);
                else if (texts[index].equals(UITools.getLocaleTextResource(R.string.save_file_to_cloud_storage)))
                    saveNewDisk(url, finalFileName);

                // Hiding runs the overridden hide, which also calls onActionSheetHide.
                actionSheet.hide();
            }
        });
    }

    protected void saveNewDisk(final String url, final String fileName) {
        // Uses the globally current activity rather than the field, so both the picker and its
        // result belong to whichever activity is current.
        BaseActivity activity = BaseActivity.currentActivity;
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(BaseActivity.currentActivity);
        activity.startActivityForResult(intent, activity.new ActivityResultAction(){
            @Override
            public void run(Integer integer, Integer resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK){
                    // The "fullPath" extra is the chosen target directory and becomes the upload's
                    // target dir.
                    String dir = data.getStringExtra("fullPath");
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
                    // The dialog is not cancelable, so it stays up until the worker posts success
                    // or error.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new Thread(){
                        Throwable ex;
                        @Override
                        public void run() {
                            super.run();
                            // Download and upload run off the UI thread. ex stays null on success,
                            // becomes a CustomException when saveFile returns false, or holds any
                            // thrown error. The post below turns ex into the success or error
                            // dialog.
                            try {
                                RemoteFile remoteFile = new RemoteFile(url , fileName);
                                if(remoteFile.saveFile()){
                                    File localFile = remoteFile.getFile();
                                    uploadNewDisk(fileName, localFile, dir);
                                }else{
                                    ex = new CustomException(UITools.getLocaleTextResource(R.string.file_download_fail) + "！");
                                }
                            }catch (Throwable e){
                                ex = e;
                                e.printStackTrace();
                            }
                            BaseApplication.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(ex == null){
                                        progressDialog.success(UITools.getLocaleTextResource(R.string.upload_success), null);
                                    }else{
                                        progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.upload_fail)), null);
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Reuses the record that getSingle finds for the same local path and target directory, or else
     * builds a new one. Name and size are refreshed either way and saved before the upload call.
     * Any exception from saving or uploading propagates to the caller, where it becomes the error
     * shown.
     */
    protected void uploadNewDisk(String fileName, File localFile, String saveDir) throws Throwable {
        if (TextUtils.isEmpty(fileName))
            fileName = localFile.getName();
        UploadDiskModel uploadDiskModel = UploadDiskModel.getSingle(localFile.getAbsolutePath(), saveDir);
        if (uploadDiskModel == null) {
            uploadDiskModel = new UploadDiskModel();
            uploadDiskModel.setLocalPath(localFile.getAbsolutePath());
            uploadDiskModel.setLastModified(localFile.lastModified());
            uploadDiskModel.setTargetDir(saveDir);
        }
        uploadDiskModel.setName(fileName);
        uploadDiskModel.setSize(localFile.length());
        uploadDiskModel.save();
        DiskSdkClient.getInstance().upload(uploadDiskModel, null);
    }

    /**
     * Hook for subclasses, called every time the action sheet hides.
     */
    protected void onActionSheetHide(){}
}
