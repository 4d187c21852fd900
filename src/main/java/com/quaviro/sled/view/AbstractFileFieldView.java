/*
 * Keeps a form field's pending attachments and uploads them on submit. Entries in data can be
 * File, FileModel, DiskFileModel, DiskModel, ResourceModel or UploadDiskFileModel objects, and
 * getFileId decides which entries count as the same file. submit copies data and walks the copy in
 * order. Local files go through FileStorageClient and disk items are shared through DiskSdkClient.
 * Each handled entry is swapped in place for an UploadDiskFileModel, progress goes to the optional
 * OnUploadListener, and the finished copy becomes upLoadedData. cancelSubmit only takes effect
 * between items, because the flag is read after each one.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quaviro.sled.common.R;
import com.quaviro.sled.file.NewDiskUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.ResourceModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFileFieldView extends FrameLayout {
    /**
     * Entries waiting to be submitted, of mixed types; identity between entries comes from
     * getFileId, not from equals.
     */
    protected ArrayList<Object> data = new ArrayList<>();

    /**
     * Result of the last complete submit; submit replaces the whole list, and getFiles reads from
     * it.
     */
    protected List<Object> upLoadedData = new ArrayList<>();

    protected OnUploadListener onUploadListener;

    /**
     * Cleared at the start of submit and read after each item, so a cancel set from another thread
     * stops the loop at the next check.
     */
    protected boolean isCancelSubmit;

    public AbstractFileFieldView(Context context) {
        super(context);
        initialize();
    }

    public AbstractFileFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();

    }

    public AbstractFileFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Called by every constructor. It runs inside this class's constructor, before any subclass
     * field initializers, so an override must not rely on subclass fields.
     */
    protected void initialize() {

    }

    /**
     * 添加文件
     * @param file 非 null， 其类型可以为如下：File，DiskFileModel，FileModel，ResourceModel
     */
    protected void addFile(Object file) {
        // No duplicate check here; isExists lets a caller test an id first.
        data.add(file);
    }

    /**
     * 根据指定的对象是否存在在当前的列表中
     */
    protected boolean isExists(String id) {
        // Linear scan comparing the id against getFileId of every entry; id must be non-null
        // because equals is called on it.
        for (Object file : data) {
            if(id.equals(getFileId(file))) {
                return true;
            }
        }
        return false;
    }

    protected String getFileId(Object file) {
        // Checked before DiskFileModel because UploadDiskFileModel extends it. The id of the raw
        // entry is used, so a submitted wrapper around File /a/b.png still yields "/a/b.png" and
        // matches its source.
        if(file instanceof UploadDiskFileModel) {
            UploadDiskFileModel uploadDiskFileModel = (UploadDiskFileModel)file;
            return getFileId(uploadDiskFileModel.getRaw());
        } else if(file instanceof DiskFileModel) {
            DiskFileModel diskFileModel = (DiskFileModel) file;
            return diskFileModel.getHash();
        } else if (file instanceof File) {
            File localFile = (File) file;
            return localFile.getAbsolutePath();
        } else if(file instanceof FileModel) {
            FileModel localFile = (FileModel) file;
            return localFile.getFilePath();
        } else if(file instanceof ResourceModel) {
            ResourceModel r = (ResourceModel) file;
            return r.getId();
        }
        return null;
    }

    /**
     * 移除指定的文件
     */
    protected void removeFile(Object file) {
        // Entries with no id, such as a DiskModel, are removed by equals; otherwise every entry
        // sharing the id is removed.
        String idHash = getFileId(file);
        if (idHash == null) {
            data.remove(file);
            return;
        }
        removeFile(idHash);
    }

    protected void removeFile(String idHash) {
        // Matches are collected first, because removing from data inside the for-each loop would
        // throw ConcurrentModificationException.
        List<Object> removeList = new ArrayList<>();
        for (Object f : data) {
            if (idHash.equals(getFileId(f))) {
                removeList.add(f);
            }
        }
        for (Object f : removeList) {
            data.remove(f);
        }
    }

    /**
     * 取得已经添加的指定类型的文件，已经上传的
     */
    public <T> List<T> getFiles(Class<T> fileClass) {
        // Filters by runtime type, so asking for DiskFileModel.class also returns
        // UploadDiskFileModel wrappers, since they are a subclass.
        List<T> result = new ArrayList<>();
        for (Object f : upLoadedData) {
            if(fileClass.isInstance(f)) {
                result.add((T)f);
            }
        }
        return result;
    }

    /**
     * 取得已经添加的指定类型的文件，待上传的
     */
    public <T> List<T> getUpLoadFiles(Class<T> fileClass) {
        List<T> result = new ArrayList<>();
        for (Object f : data) {
            if(fileClass.isInstance(f)) {
                result.add((T)f);
            }
        }
        return result;
    }

    /**
     * Returns the live list, so changes made by the caller alter what submit will send.
     */
    public List<Object> getData(){
        return data;
    }

    public List<Object> getUploadData() {
        return upLoadedData;
    }

    public void setUploadData(List<Object> data) {
        this.upLoadedData = data;
    }

    /**
     * 提交所有的文件，保存到网盘中
     * @return 返回是否提交成功
     */
    public boolean submit() throws Exception {
        isCancelSubmit = false;
        // getSubmitList returns a copy, so data keeps the original entries while the copy is
        // changed in place.
        List<Object> submitList = getSubmitList();
        if(submitList != null && submitList.size() != 0) {//处理需要提交的附件
            for(int i = 0; i<submitList.size(); i++ ){
                Object obj = submitList.get(i);
                int number =  submitList.indexOf(obj);
                // Local file model: its path is uploaded, and the returned storage id becomes the
                // wrapper's hash, tagged IMAGE_TYPE.
                if(obj instanceof FileModel) {
                    File file = new File(((FileModel) obj).getFilePath());
                    String diskId = putFile(file, submitList, number) ;

                    UploadDiskFileModel diskFileModel = new UploadDiskFileModel(obj);
                    diskFileModel.setBytes(file.length());
                    diskFileModel.setPath(file.getName());
                    diskFileModel.setHash(diskId);
                    diskFileModel.setType(UploadDiskFileModel.IMAGE_TYPE);

                    // Removing and re-adding at the same index keeps the list size and positions,
                    // so i and the later entries stay valid during the loop.
                    int index = submitList.indexOf(obj);
                    submitList.remove(index);
                    submitList.add(index, diskFileModel);
                } if(obj instanceof File) {
                    File file = (File) obj;
                    String diskId = putFile(file, submitList, number);
                    UploadDiskFileModel diskFileModel = new UploadDiskFileModel(obj);
                    diskFileModel.setBytes(file.length());
                    diskFileModel.setPath(file.getName());
                    diskFileModel.setHash(diskId);
                    diskFileModel.setType(UploadDiskFileModel.FILE_TYPE);

                    int index = submitList.indexOf(obj);
                    submitList.remove(index);
                    submitList.add(index, diskFileModel);
                } else if(obj instanceof DiskFileModel) {
                    DiskFileModel diskFileModel = (DiskFileModel) obj;

                    UploadDiskFileModel uploadDiskFileModel = new UploadDiskFileModel(obj);
                    uploadDiskFileModel.setBytes(diskFileModel.getBytes());
                    uploadDiskFileModel.setPath(diskFileModel.getPath());
                    uploadDiskFileModel.setHash(diskFileModel.getHash());

                    int index = submitList.indexOf(obj);
                    submitList.remove(index);
                    submitList.add(index, diskFileModel);
                } else if(obj instanceof UploadDiskFileModel) {
                    //已经上传到网盘,但没有提交
                } else if(obj instanceof DiskModel) {
                    DiskModel dm = (DiskModel) obj;
                    String shareLink = DiskSdkClient.getInstance().createShare(dm, null);

                    UploadDiskFileModel uploadDiskFileModel = new UploadDiskFileModel(obj);
                    uploadDiskFileModel.setBytes(dm.getSize());
                    uploadDiskFileModel.setName(dm.getName());
                    uploadDiskFileModel.setPath(NewDiskUnityUtil.wrap(dm.getId(), shareLink));
                    uploadDiskFileModel.setHash(NewDiskUnityUtil.wrap(dm.getId(), shareLink));
                    uploadDiskFileModel.setType(UploadDiskFileModel.FILE_TYPE);

                    int index = submitList.indexOf(obj);
                    submitList.remove(index);
                    submitList.add(index, uploadDiskFileModel);
                }
                //由于是同步接口，在请求后检测是否已取消
                if(isCancelSubmit) {
                    return false;
                }
                // Each processed item reports 100, including items that were not uploaded.
                if(onUploadListener != null) onUploadListener.onUploadProgress(this, submitList, number , 100);
            }

            // Reached only when the loop finishes; a cancel or an exception from putFile or
            // createShare leaves upLoadedData as it was.
            setUploadData(submitList);
        }
        return  true;
    }

    /**
     * Reports 0 before the blocking upload, then forwards each ProgressInfo percent. Listener
     * exceptions during progress are printed and swallowed. An empty file id from the storage
     * client throws a localized exception, which propagates out of submit.
     */
    protected String putFile(File currentFile, List<Object> submitList,  int number) throws Exception {

        if(onUploadListener != null) onUploadListener.onUploadProgress(this, submitList, number, 0);

        PutFileResponseContext responseContext = FileStorageClient.getInstance().putFile(currentFile.getName(), currentFile, null,null, new Observer<ProgressInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                try {
                    if (onUploadListener != null)
                        onUploadListener.onUploadProgress(AbstractFileFieldView.this, submitList, number, progressInfo.getPercent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }

        });
        if(TextUtils.isEmpty(responseContext.getFileId())) {
            throw new Exception(UITools.getLocaleTextResource(R.string.save_file_to_disk_failed));
        }
        return responseContext.getFileId();
    }

    public void cancelSubmit() {
        this.isCancelSubmit = true;
    }

    /**
     * A fresh copy on each call, so submit can replace entries without touching data.
     */
    public List<Object> getSubmitList() {
        return  new ArrayList<>(data);
    }

    /**
     * True for local-file entries and for already-uploaded wrappers. It is false for
     * DiskFileModel, DiskModel and ResourceModel entries that are not wrappers.
     */
    static public boolean isNewFile(Object obj) {
        return obj instanceof FileModel || obj instanceof File || obj instanceof UploadDiskFileModel;
    }

    public void setOnUploadListener(OnUploadListener l) {
        this.onUploadListener = l;
    }

    static public interface OnUploadListener {
        /**
         * 上传的进度通知
         * @param submitList 待提交的列表
         * @param number 正在处理第几个文件
         * @param percent 文件的提交进度，0-100
         */
        public void onUploadProgress(AbstractFileFieldView view, List<Object> submitList, int number, int percent) throws Exception;

    }


    /**
     * 增加一个当前保存到网盘后的模型，以便得到相关的信息
     */
    public static class UploadDiskFileModel extends DiskFileModel implements Serializable {

        /**
         * Values for type: IMAGE_TYPE is set for FileModel uploads and FILE_TYPE for File and
         * DiskModel entries; new instances default to IMAGE_TYPE.
         */
        public static final int IMAGE_TYPE = 1;
        public static final int FILE_TYPE = 2;
        /**
         * The entry this wrapper replaced; getFileId uses it so the wrapper keeps the original id.
         */
        protected Object raw;

        protected int type = IMAGE_TYPE;

        public UploadDiskFileModel(Object raw) {
            this.raw = raw;
        }

        public Object getRaw() {
            return raw;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
