/*
 * Base for form fields that hold a list of files, mixing local File objects, disk picks
 * (UploadDiskFileModel and its subclass UploadNewDiskFileModel) and stored DiskFileModel entries
 * in one data list. Entries are matched by id: a DiskFileModel's hash or a File's absolute path.
 * submit walks the entries not yet stored, uploads local files through FileStorageClient or turns
 * disk picks into stored references, and replaces each entry in place with a DiskFileModel, so
 * list order is kept. toJson then writes every DiskFileModel entry, and progress goes to an
 * optional OnUploadListener.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.common.R;
import com.quaviro.sled.file.NewDiskUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.sled.model.form.FileFormItemModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractFileItemView extends BaseFormItemView {

    protected List<Object> data = new ArrayList<Object>();//UploadDiskFile||UploadNewDiskFile||File||DiskFileModel
    protected FileFormItemModel fileFormItemModel;
    /**
     * Set by cancelSubmit, reset at the start of submit and checked after each item is handled.
     */
    protected boolean isCancelSubmit;
    protected OnUploadListener onUploadListener;
    /**
     * Becomes true only through changed(), and nothing in this class sets it back.
     */
    protected boolean hasChanged = false;

    public AbstractFileItemView(Context context) {
        super(context);
    }
    @Override
    public void setting(BaseFormItemModel model) throws Exception {
        this.fileFormItemModel = (FileFormItemModel) model;
        super.setting(model);
    }

    protected void changed(){
        hasChanged = true;
    }

    public boolean hasChanged() {
        return hasChanged;
    }

    /**
     * Reads the same three keys that toJson writes, storing diskId as the hash and name as the
     * path. A missing key throws JSONException before anything is appended.
     */
    protected DiskFileModel addFile(JSONObject fileJson) throws JSONException {
        String name = fileJson.getString("name");
        long size = fileJson.getLong("size");
        String diskId = fileJson.getString("diskId");
        DiskFileModel diskFileModel = new DiskFileModel();
        diskFileModel.setBytes(size);
        diskFileModel.setPath(name);
        diskFileModel.setHash(diskId);
        addFile(diskFileModel);
        return diskFileModel;
    }
    protected void addFile(Object file){
        data.add(file);
    }

    /**
     * DiskFileModel entries, including the Upload subclasses, are matched by hash and File entries
     * by absolute path. id must be non-null because equals is called on it for DiskFileModel
     * entries.
     */
    protected boolean isExists(String id){
        for(Object obj : data){
            if(obj instanceof DiskFileModel){
                DiskFileModel diskFileModel = (DiskFileModel)obj;
                if(id.equals(diskFileModel.getHash()))
                    return true;
            }
            else if(obj instanceof File){
                File file = (File) obj;
                if(file.getAbsolutePath().equals(id))
                    return true;
            }
        }//for
        return false;
    }

    /**
     * Returns the key that isExists and removeFile compare against, or null for any other type.
     */
    protected String getFileId(Object file) {
        if (file instanceof DiskFileModel) {
            DiskFileModel diskFileModel = (DiskFileModel) file;
            return diskFileModel.getHash();
        } else if (file instanceof File) {
            File localFile = (File) file;
            return localFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Only DiskFileModel or File arguments give a usable id here.
     */
    protected void removeFile(Object file){
        String id = getFileId(file);
        removeFile(id);
    }
    protected void removeFile(String id){
        // Matches are collected first and removed in a second pass, because removing from data
        // while iterating it with for-each would throw ConcurrentModificationException. Every
        // entry with the id is removed, not just the first.
        List<Object> removeList = new ArrayList<Object>();

        for(Object obj : data){
            if(obj instanceof DiskFileModel){
                DiskFileModel diskFileModel = (DiskFileModel)obj;
                if(id.equals(diskFileModel.getHash()))
                    removeList.add(obj);
            }
            else if(obj instanceof File){
                File file = (File) obj;
                if(file.getAbsolutePath().equals(id))
                    removeList.add(file);
            }
        }//for

        for(Object obj : removeList){
            data.remove(obj);
        }
    }

    /**
     * Local File entries are skipped, so submit must run first for them to appear. Upload subclass
     * entries pass the instanceof check and are written with their current hash.
     */
    public JSONArray toJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for(Object obj: data) {
            if( ! (obj instanceof DiskFileModel) )
                continue;
            DiskFileModel diskFileModel = (DiskFileModel)obj;
            JSONObject json = new JSONObject();
            json.put("name", diskFileModel.getName());
            json.put("size", diskFileModel.getBytes());
            json.put("diskId", diskFileModel.getHash() );
            jsonArray.put(json);
        }
        return jsonArray;
    }

    /**
     * 上传尚未提交的文件，并用上传结果替换 data 中对应的项。
     * @return 被取消时返回 false
     */
    @Override
    public boolean submit() throws Exception {
        // Reset so that a cancel from an earlier run does not stop this one.
        isCancelSubmit = false;
        super.submit();
        // The list is a snapshot, so replacing entries in data during the loop does not disturb
        // the iteration.
        final List<Object> submitList = getSubmitList();    //File||UploadDiskFileModel||UploadNewDiskFileModel
        if(submitList.size() == 0)
            return true;
        //upload hasn't uploaded file
        for(final Object file : submitList){
            // n is the position in the snapshot, found by indexOf as the first equal element, and
            // it is the fileIndex given to the listener.
            final int n = submitList.indexOf(file);
            if(file instanceof File) {
                File localFile = (File) file;

                if( onUploadListener != null ) {
                    // Reports 0% before the upload starts.
                    onUploadListener.onUploadProgress(this, submitList, n, 0);
                }

                // The stored id is read from the context that putFile returns. The Observer only
                // forwards progress to the listener.
                String diskId = FileStorageClient.getInstance().putFile(localFile.getName(), localFile, null, null, new Observer<ProgressInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ProgressInfo value) {
                        try {
                            // transferred is a long, so transferred*100 does not overflow int. For
                            // example, 3 of 4 bytes gives 300/4 = 75. A total of 0 throws
                            // ArithmeticException, which is rethrown.
                            final int percent = (int) (value.transferred * 100 / value.total);

                            if( onUploadListener != null ) {
                                onUploadListener.onUploadProgress(AbstractFileItemView.this, submitList, n, percent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Wrapping lets a checked exception from the listener leave onNext,
                            // whose signature declares none.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }).getFileId();

                // An empty id aborts the whole submit, and entries already replaced earlier in the
                // loop stay replaced.
                if (TextUtils.isEmpty(diskId)) {
                    throw new Exception(UITools.getLocaleTextResource(R.string.upload_fail));
                }
                DiskFileModel diskFileModel = new DiskFileModel();
                diskFileModel.setBytes(localFile.length());
                diskFileModel.setPath(localFile.getName());
                // The id is stored with the image loader's STORE scheme prefix, not as a bare id.
                diskFileModel.setHash(ImageDownloader.Scheme.STORE.wrap(diskId));

                //设置值
                int index = data.indexOf(file);
                // indexOf finds the original object in data, and removing then adding at that
                // index keeps its position.
                data.remove(index);
                data.add(index, diskFileModel);
            }
            else if( file instanceof UploadDiskFileModel ) {
                UploadDiskFileModel uploadDiskFileModel = (UploadDiskFileModel) file;
                DiskFileModel diskFileModel = new DiskFileModel();
                diskFileModel.setBytes(uploadDiskFileModel.getBytes());
                diskFileModel.setPath(uploadDiskFileModel.getPath());
                // This check sits inside the UploadDiskFileModel branch because
                // UploadNewDiskFileModel is a subclass. A new-disk pick gets a share created and a
                // hash that combines the disk id with that share id. A plain pick only gets the
                // STORE prefix.
                if (file instanceof UploadNewDiskFileModel) {
                    DiskModel disk = new DiskModel();
                    disk.setId(uploadDiskFileModel.getHash());
                    disk.setType("F");
                    String shareId = DiskSdkClient.getInstance().createShare(disk, null);
                    diskFileModel.setHash(NewDiskUnityUtil.wrap(disk.getId(), shareId));
                }
                else
                    diskFileModel.setHash(ImageDownloader.Scheme.STORE.wrap(uploadDiskFileModel.getHash()));

                //设置值
                int index = data.indexOf(file);
                data.remove(index);
                data.add(index, diskFileModel);
            }
            // Cancellation is checked only after the current item has been replaced, so an item
            // mid-upload still completes and is kept, while its 100% report is skipped.
            if(isCancelSubmit)
                return false;

            // 100% is sent after each item, including disk picks, which send no intermediate
            // progress.
            if( onUploadListener != null ) {
                onUploadListener.onUploadProgress(AbstractFileItemView.this, submitList, n, 100);
            }
        }//for
        return true;
    }

    public void cancelSubmit(){
        isCancelSubmit = true;
    }

    /**
     * Returns the entries that isNewFile accepts, in data order.
     */
    public List<Object> getSubmitList() {
        List<Object> submitList = new ArrayList<Object>();
        for(Object obj : data){
            if(isNewFile(obj))
                submitList.add(obj);
        }
        return submitList;
    }

    public static class UploadDiskFileModel extends DiskFileModel {

    }
    public static class UploadNewDiskFileModel extends UploadDiskFileModel {

    }

    /**
     * Local files and disk picks count as new, while a plain DiskFileModel is already stored.
     */
    public static boolean isNewFile(Object file){
        return file instanceof File || file instanceof UploadDiskFileModel;
    }

    public void setOnUploadListener(OnUploadListener l) {
        this.onUploadListener = l;
    }

    /**
     * submit lets an exception from the 0% and 100% calls propagate, but one thrown during onNext
     * is wrapped in RuntimeException.
     */
    public static interface OnUploadListener {
        public abstract void onUploadProgress(BaseFormItemView fileItemView, List<Object> submitList, int fileIndex, int percent) throws Exception;
    }
}
