/*
 * Handles files kept in the storage service, named by a fileId cropped from the URI. Opening
 * starts the storage file detail screen and passes this object itself as an Intent extra, relying
 * on the Externalizable support. Downloading asks FileStorageClient for that id. fileId is
 * serialized after the base fields.
 */
package com.quaviro.sled.file;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.fragment.StorageFileDetailFragment;
import com.quaviro.sled.util.ProgressListener;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class StoreUnityUtil extends FileUnityUtil{
    protected String fileId;

    /**
     * No-argument constructor for Externalizable rebuilding; readExternal then restores fileId.
     */
    public StoreUnityUtil(){

    }

    public StoreUnityUtil(Context context, String uri){
        super(context, uri);
        // Removes the scheme prefix, so for a STORE-wrapped "abc" the fileId is "abc".
        fileId = scheme.crop(uri);
    }

    public String getFileId() {
        return fileId;
    }

    @Override
    public void openDetail() {
        try{
            Intent intent = NormalFragmentActivity.makeIntent(context, StorageFileDetailFragment.class);
            intent.putExtra("fileId", fileId);
            intent.putExtra("name", name);
            intent.putExtra("size", size);
            // The object is written through writeExternal, which skips context, so the copy
            // received by the detail screen has a null context.
            intent.putExtra("fileUnityUtil", this);

            String sizeString = extraMap.get("sizeString");
            if(!TextUtils.isEmpty(sizeString))
                intent.putExtra("sizeString", sizeString);

            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void downloadFile(String saveFilePath, ProgressListener progressListener) throws Exception {
        FileStorageClient.getInstance().getFile(fileId, saveFilePath, progressListener);
    }

    @Override
    public void cancel() {

    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // fileId follows the base fields, and readExternal reads it back in the same position.
        out.writeObject(fileId);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        fileId = (String)in.readObject();
    }
}
