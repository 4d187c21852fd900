/*
 * Handles NEW_DISK files whose URI wraps "fileId,shareLink". The constructor parses that into a
 * DownloadDiskModel, and the name and size setters copy their values into the same model. Opening,
 * downloading and cancelling all hand that model to the disk module API or to DiskSdkClient.
 */
package com.quaviro.sled.file;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.ProgressListener;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;

public class NewDiskUnityUtil extends FileUnityUtil{
    protected DownloadDiskModel downloadDiskModel;

    /**
     * For fileId "f1" and shareLink "s", the text "f1,s" is wrapped with the NEW_DISK scheme
     * prefix.
     */
    public static String wrap(String fileId, String shareLink){
        String uri = fileId+","+shareLink;
        uri = ImageDownloader.Scheme.NEW_DISK.wrap(uri);
        return uri;
    }

    public NewDiskUnityUtil(Context context, String uri){
        super(context, uri);
        // After the prefix is cropped, "f1,s" gives id "f1" and share link "s", while "f1" alone
        // leaves shareLink null; only the text up to a second comma is kept as the link.
        uri = scheme.crop(uri);
        String[] arrays = uri.split(",");
        String fileId = arrays[0];
        String shareLink = null;
        if(arrays.length > 1)
            shareLink = arrays[1];
        downloadDiskModel = new DownloadDiskModel();
        downloadDiskModel.setId(fileId);
        downloadDiskModel.setShareLink(shareLink);
        downloadDiskModel.setPreviewAble(true);
        downloadDiskModel.setType("null");
    }

    @Override
    public int getIconResId() {
        // Always returns the shared-disk icon, whatever the file name is.
        return R.drawable.ic_disk_shared;
    }

    @Override
    public void setName(String name) {
        // Also names the model and, if it has no local path yet, asks it to create a new file in
        // the disk directory; an IOException there is only printed.
        super.setName(name);
        downloadDiskModel.setName(name);
        if(TextUtils.isEmpty(downloadDiskModel.getLocalPath()))
            try {
                downloadDiskModel.makeNewFile(DirectoryUtil.getDiskDir());
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void setSize(long size) {
        super.setSize(size);
        downloadDiskModel.setSize(size);
    }

    @Override
    public void openDetail(boolean loadFromRemote) {
        try{
            Intent intent = ModuleApiManager.getDisk2Api().makeDetailIntent(context, downloadDiskModel, downloadDiskModel.getShareLink());

            String sizeString = extraMap.get("sizeString");
            boolean isShowSaveBtn = "1".equals(extraMap.get("showSaveButton"));
            intent.putExtra("sizeString", sizeString);
            intent.putExtra("isShowSaveBtn", isShowSaveBtn);
            intent.putExtra("loadFromRemote", loadFromRemote);
            context.startActivity(intent);
        }catch (Exception e){
            // Any failure building or starting the intent is printed, and no screen opens.
            e.printStackTrace();
        }
    }

    @Override
    public void openDetail() {
        try{
            Intent intent = ModuleApiManager.getDisk2Api().makeDetailIntent(context, downloadDiskModel, downloadDiskModel.getShareLink());

            String sizeString = extraMap.get("sizeString");
            boolean isShowSaveBtn = "1".equals(extraMap.get("showSaveButton"));
            intent.putExtra("sizeString", sizeString);
            intent.putExtra("isShowSaveBtn", isShowSaveBtn);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void downloadFile(String saveFilePath, final ProgressListener progressListener) throws Exception {
        // The caller's path replaces the model's local path before the SDK download is started
        // with it.
        downloadDiskModel.setLocalPath(saveFilePath);
        DiskSdkClient.getInstance().downloadFile(downloadDiskModel, progressListener.createSubscriber());
    }

    @Override
    public void cancel() {
        // Cancelling passes the same model instance the download was started with.
        DiskSdkClient.getInstance().cancelDownload(downloadDiskModel);
    }


}
