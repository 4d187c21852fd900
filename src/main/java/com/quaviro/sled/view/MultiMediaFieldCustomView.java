/*
 * Provides a form field that extends the image field with an action sheet offering camera, album,
 * cloud-disk file, local file and video choices, chosen by OR-ing the MEDIA_* bit flags passed to
 * setMediaType. Picked videos go into the inherited grid through addImageItem and addFile. Local
 * paths, disk models and preloaded file resources are kept in three lists, each shown as a
 * removable row in a LinearLayout supplied through setFileContainerViewRoot. Those three lists
 * share one cap, mMaxFileSize, which is checked before a picker starts and again when its result
 * arrives. getSubmitList merges the inherited list with the three lists. The option list is built
 * once on the first tryAdd, so setMediaType and setOnBeforeShowListener must be called before it.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.VideoSelectorActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.ResourceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.viewholder.ResBaseItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片（拍照、从相册中选择）、云盘文件、本地文件、视频选择组件
 */
public class MultiMediaFieldCustomView extends ImagesFieldView {
    /**
     * 图片
     */
    public static final int MEDIA_PIC_TYPE = 1;

    /**
     * 本地文件
     */
    public static final int MEDIA_LOCAL_FILE_TYPE = 1<<1;

    /**
     * 网盘文件
     */
    public static final int MEDIA_NETWORK_DISK_FILE_TYPE = 1<<2;

    /**
     * The four flags are distinct bits (1, 2, 4, 8), so they can be combined: MEDIA_PIC_TYPE |
     * MEDIA_VIDEO_TYPE = 9 offers camera, album and video.
     */
    public static final int MEDIA_VIDEO_TYPE = 1<<3;

    /**
     * Holds a mask of MEDIA_* bits. The default -1 has every bit set, so without setMediaType
     * every option is offered, with the disk option still gated by ATCompileUtil.DISK_ENABLED.
     */
    private int mType = -1;

    /**
     * Caps the combined count of local paths, disk models and preloaded file resources. Items in
     * the inherited image grid, including videos, are not counted against it.
     */
    private int mMaxFileSize = 5;

    /**
     * When a listener's onAdd returns true, the item is still recorded in its list but no row is
     * added here, so the listener takes over display.
     */
    private OnSelectDiskFileListener mOnSelectNetDiskFileListener;
    private OnSelectLocalFileListener mOnSelectLocalFileListener;

    /**
     * Receives the file rows. While it is null, local and disk results are ignored entirely, and
     * preloaded files are recorded without rows.
     */
    private LinearLayout mFileContainerViewRoot;

    private boolean mNetDiskMultipleChoice = true;

    /**
     * The order of entries here is the index order the action sheet reports back in tryAdd.
     */
    private LinkedList<OptionEntity> mOptionEntitys = new LinkedList<>();

    public MultiMediaFieldCustomView(Context context) {
        super(context);
    }

    public MultiMediaFieldCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiMediaFieldCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes effect only before the first tryAdd, because initOptionEntity returns early once the
     * option list is filled.
     */
    public void setMediaType(int type) {
        mType = type;
    }

    public int getMaxFileSize() {
        return mMaxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        mMaxFileSize = maxFileSize;
    }

    public void setOnSelectNetDiskFileListener(OnSelectDiskFileListener onSelectNetDiskFileListener) {
        mOnSelectNetDiskFileListener = onSelectNetDiskFileListener;
    }

    public void setOnSelectLocalFileListener(OnSelectLocalFileListener onSelectLocalFileListener) {
        mOnSelectLocalFileListener = onSelectLocalFileListener;
    }

    public void setFileContainerViewRoot(LinearLayout fileContainerViewRoot) {
        mFileContainerViewRoot = fileContainerViewRoot;
    }

    public boolean isNetDiskMultipleChoice() {
        return mNetDiskMultipleChoice;
    }

    public void setNetDiskMultipleChoice(boolean netDiskMultipleChoice) {
        mNetDiskMultipleChoice = netDiskMultipleChoice;
    }

    /**
     * Holds disk files picked in this session. Its entries are also passed to the selector intent
     * and reconciled against container rows when a multi-selection returns.
     */
    private LinkedList<DiskModel> mSelectedDiskFiles = new LinkedList<>();

    private LinkedList<String> mSelectedLocalFilePaths = new LinkedList<>();

    /**
     * Holds file resources preloaded by initUploadAbleFilesAndView, meaning type 2 entries only;
     * images go to the inherited value instead.
     */
    private LinkedList<AbstractFileFieldView.UploadDiskFileModel> mSelectedUploadAbleFiles = new LinkedList<>();

    /**
     * Returns null without showing anything when no option applies, for example mType = 0, or only
     * MEDIA_NETWORK_DISK_FILE_TYPE while disk support is disabled.
     */
    @Override
    public ActionSheet tryAdd() {
        initOptionEntity();

        final ActionSheet actionSheet = new ActionSheet(getContext());
        if(mOptionEntitys == null || mOptionEntitys.isEmpty())
            return null;

        // The clicked index maps directly into mOptionEntitys because toStringArray builds labels
        // in list order. The sheet is hidden before the action runs, which may start another
        // activity.
        actionSheet.show(OptionEntity.toStringArray(mOptionEntitys), new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer index) {
                actionSheet.hide();
                OptionEntity select = mOptionEntitys.get(index);
                select.getAction().invoke();
            }
        });

        return actionSheet;
    }

    /**
     * Called once, at the end of the first initOptionEntity, with the live option list.
     */
    private OnBeforeShowListener mOnBeforeShowListener;

    /**
     * Builds options lazily and only once, in a fixed order: camera, album, disk, local file,
     * video. Each entry binds a label to the method that starts that picker.
     */
    private void initOptionEntity() {
        if(mOptionEntitys != null && !mOptionEntitys.isEmpty()) {
            return;
        }

        if((mType & MEDIA_PIC_TYPE) != 0) {
            mOptionEntitys.add(new OptionEntity(UITools.getLocaleTextResource(R.string.take_a_picture_long), new Method.Action() {
                @Override
                public void invoke() {
                    tryCapturePhoto();
                }
            }));
            mOptionEntitys.add(new OptionEntity(UITools.getLocaleTextResource(R.string.choose_from_album), new Method.Action() {
                @Override
                public void invoke() {
                    tryPickeImage();
                }
            }));
        }

        // The disk option needs both the bit in mType and the build-time switch
        // ATCompileUtil.DISK_ENABLED.
        if((mType & MEDIA_NETWORK_DISK_FILE_TYPE) != 0 && ATCompileUtil.DISK_ENABLED) {
            mOptionEntitys.add(new OptionEntity(UITools.getLocaleTextResource(R.string.disk_file), new Method.Action() {
                @Override
                public void invoke() {
                    selectNetDiskFile();
                }
            }));
        }

        if((mType & MEDIA_LOCAL_FILE_TYPE) != 0) {
            mOptionEntitys.add(new OptionEntity(UITools.getLocaleTextResource(R.string.local_file), new Method.Action() {
                @Override
                public void invoke() {
                    selectLocalFile();
                }
            }));
        }

        if((mType & MEDIA_VIDEO_TYPE) != 0) {
            mOptionEntitys.add(new OptionEntity(UITools.getLocaleTextResource(R.string.small_video), new Method.Action() {
                @Override
                public void invoke() {
                    tryCaptureVideo();
                }
            }));
        }

        // The listener receives the live list, so any entries it adds, removes or reorders persist
        // for every later tryAdd, because the list is never rebuilt.
        if(mOnBeforeShowListener != null) {
            mOnBeforeShowListener.beforeShow(mOptionEntitys);
        }
    }

    /**
     * 选择视频
     */
    protected void tryCaptureVideo() {
        // Requires the hosting context to be a BaseActivity, because results are delivered through
        // its ActivityResultAction callback. Any other context throws ClassCastException here.
        BaseActivity activity = (BaseActivity)getContext();
        Intent intent = new Intent(activity, VideoSelectorActivity.class);
        activity.startActivityForResult(intent, activity.new ActivityResultAction() {

            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // Only RESULT_OK is handled. The chosen path comes from the "path" extra, is
                // wrapped as a FileModel and added both as a grid item and to the inherited file
                // data, so videos bypass mMaxFileSize.
                if(resultCode == Activity.RESULT_OK) {
                    String path = data.getStringExtra("path");
                    File file = new File(path);
                    FileModel fileModel = FileModel.loadFile(file);
                    addImageItem(fileModel);
                    addFile(fileModel);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Object> getSubmitList() {
        // Starts from the superclass list, or a new list if that is null, and appends entries from
        // the three selection lists that are not already in the inherited data. Local paths become
        // File objects, and File.equals compares paths, so a File with the same path already in
        // data is not added twice.
        List<Object> uploadFile = super.getSubmitList();
        if(uploadFile == null)
            uploadFile = new ArrayList<>();

        if(!mSelectedLocalFilePaths.isEmpty()) {
            for (String path : mSelectedLocalFilePaths) {
                File file = new File(path);
                if(!data.contains(file))
                    uploadFile.add(file);
            }
        }

        if(!mSelectedDiskFiles.isEmpty()) {
            for (DiskModel diskFileModel : mSelectedDiskFiles) {
                if(!data.contains(diskFileModel))
                    uploadFile.add(diskFileModel);
            }
        }

        if(!mSelectedUploadAbleFiles.isEmpty()) {
            for (AbstractFileFieldView.UploadDiskFileModel uploadDiskFileModel : mSelectedUploadAbleFiles) {
                if(!data.contains(uploadDiskFileModel))
                    uploadFile.add(uploadDiskFileModel);
            }
        }

        return uploadFile;
    }

    /**
     * Splits preloaded resources by type. Type 1 entries become image values through setValue, and
     * type 2 entries become file rows. Entries of any other type are dropped. A null or empty list
     * leaves the view unchanged.
     */
    public void initUploadAbleFilesAndView(List<ResourceModel> uploadAbleFiles) {
        if(uploadAbleFiles == null || uploadAbleFiles.isEmpty())
            return;

        List<Object> imgTempData = new ArrayList<>();
        List<AbstractFileFieldView.UploadDiskFileModel> fileTempData = new ArrayList<>();
        for(int i=0;i<uploadAbleFiles.size();i++) {
            ResourceModel resourceModel = uploadAbleFiles.get(i);
            // Each resource is wrapped once, and that same instance is captured by its row's
            // delete action, so removal finds it by identity.
            final AbstractFileFieldView.UploadDiskFileModel uploadDiskFileModel = new AbstractFileFieldView.UploadDiskFileModel(resourceModel);
            uploadDiskFileModel.setType(resourceModel.getType());
            uploadDiskFileModel.setName(resourceModel.getName());
            uploadDiskFileModel.setBytes(resourceModel.getSize());
            uploadDiskFileModel.setHash(resourceModel.getUrl());
            // 类型 2 为文件，1 为图片
            if(resourceModel.getType() == 2) {
                fileTempData.add(uploadDiskFileModel);
            }else if(resourceModel.getType() == 1)
                imgTempData.add(uploadDiskFileModel);
        }
        setValue(imgTempData);
        mSelectedUploadAbleFiles.addAll(fileTempData);

        if (mSelectedUploadAbleFiles.size() > 0) {
            for (AbstractFileFieldView.UploadDiskFileModel uploadDiskFileModel : mSelectedUploadAbleFiles) {
                // Each row's delete action removes the model from mSelectedUploadAbleFiles and the
                // row from the container. If the container is null, addInitVIew returns null and
                // the file stays recorded without a row.
                addInitVIew(uploadDiskFileModel.getName(), uploadDiskFileModel.getSizeString(), new Method.Action1<View>() {
                    @Override
                    public void invoke(View view) {
                        mSelectedUploadAbleFiles.remove(uploadDiskFileModel);
                        if (mFileContainerViewRoot != null) {
                            mFileContainerViewRoot.removeView(view);
                        }
                    }
                });
            }
        }
    }

    protected void selectLocalFile() {
        // Checks the cap before launching the picker. For example, with a cap of 5, three local
        // files plus two disk files gives 5 >= 5, so a toast is shown and no picker opens.
        if(mSelectedLocalFilePaths.size() + mSelectedDiskFiles.size() + mSelectedUploadAbleFiles.size() >= mMaxFileSize) {
            Toast.makeText(getContext(), StringUtil.format(UITools.getLocaleTextResource(R.string.most_insert_n_attachment), String.valueOf(mMaxFileSize)), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = ModuleApiManager.getDiskApi().generateGoLocalIntent(getContext(), 1, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), 1);

        ((BaseActivity)getContext()).startActivityForResult(intent, ((BaseActivity)getContext()).new ActivityResultAction() {

            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if(resultCode != Activity.RESULT_OK)
                    return;
                if(mFileContainerViewRoot != null) {
                    final String path = data.getStringExtra("path");
                    if(TextUtils.isEmpty(path)) {
                        return;
                    }
                    // Duplicates are detected by exact path string, so the same file reached
                    // through a different path string counts as a new one.
                    if(mSelectedLocalFilePaths.contains(path)) {
                        Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.you_have_added_the_file), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Checked again because the selection may have changed while the picker was
                    // open.
                    if(mSelectedLocalFilePaths.size() + mSelectedDiskFiles.size() + mSelectedUploadAbleFiles.size() >= mMaxFileSize) {
                        Toast.makeText(getContext(), StringUtil.format(UITools.getLocaleTextResource(R.string.most_insert_n_attachment), String.valueOf(mMaxFileSize)), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String name = FileUtil.fileName(path);
                    String size = FileUtil.getFileSize(new File(path).length());
                    // The path is recorded before the listener is consulted, so it counts toward
                    // the cap and appears in getSubmitList even when the listener handles display.
                    mSelectedLocalFilePaths.add(path);

                    if(mOnSelectLocalFileListener != null && mOnSelectLocalFileListener.onAdd(path, name, size)) {
                        return;
                    }

                    BlogResBaseItemView view = new BlogResBaseItemView(getContext());
                    view.setData(name, size);
                    // The delete button removes the row, forgets the path and notifies the
                    // listener, in that order.
                    view.setOnDelViewClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mFileContainerViewRoot.removeView(view);
                            mSelectedLocalFilePaths.remove(path);
                            if(mOnSelectLocalFileListener != null)
                                mOnSelectLocalFileListener.onRemove(path);
                        }
                    });

                    // Rows fill the width with a 10dp top margin. A container that is GONE is made
                    // visible before the first row is added.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = UnitConverter.dip2px(getContext(), 10);
                    if(mFileContainerViewRoot.getVisibility() == View.GONE)
                        mFileContainerViewRoot.setVisibility(View.VISIBLE);

                    mFileContainerViewRoot.addView(view, lp);
                }
            }
        });


    }

    /**
     * 选择云盘文件
     */
    protected void selectNetDiskFile() {
        // Uses the same combined-count cap as selectLocalFile, checked here before the disk
        // selector opens.
        if(mSelectedLocalFilePaths.size() + mSelectedDiskFiles.size() + mSelectedUploadAbleFiles.size() >= mMaxFileSize) {
            Toast.makeText(getContext(), StringUtil.format(UITools.getLocaleTextResource(R.string.most_insert_n_attachment), String.valueOf(mMaxFileSize)), Toast.LENGTH_SHORT).show();
            return;
        }

        // Hands the current disk selection list and the multiple-choice flag to the disk selector
        // intent.
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectIntent(getContext(), mNetDiskMultipleChoice, mSelectedDiskFiles, 5);
        ((BaseActivity)getContext()).startActivityForResult(intent, ((BaseActivity)getContext()).new ActivityResultAction() {

            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if(resultCode != Activity.RESULT_OK)
                    return;
                // A result carries either a single "model" or a "models" list. The single model is
                // checked first and, when present, is added with a limit toast and ends the
                // handler.
                ArrayList<DiskModel> diskModels = (ArrayList<DiskModel>) data.getSerializableExtra("models");
                DiskModel diskModel = (DiskModel) data.getSerializableExtra("model");
                if (diskModel != null) {
                    addDiskModel(diskModel, true);
                    return;
                }

                if(diskModels == null || diskModels.isEmpty()) {
                    return;
                }
                // 先移除已选中的云盘文件视图，再按新的选择结果重新添加
                if (mFileContainerViewRoot != null && mFileContainerViewRoot.getChildCount() > 0) {
                    int childCount = mFileContainerViewRoot.getChildCount();
                    for (int i = childCount - 1;i >= 0;i--){
                        ResBaseItemView view = (ResBaseItemView) mFileContainerViewRoot.getChildAt(i);
                        DiskModel selectModel = view.getDiskModel();
                        if (mSelectedDiskFiles.contains(selectModel)) {
                            mSelectedDiskFiles.remove(selectModel);
                            mFileContainerViewRoot.removeView((View) view);
                        }
                    }
                }
                // Only the last item may show the limit toast, so an over-cap batch yields one
                // message. For example, with a cap of 5, 3 local files and 4 picked models, the
                // first two are added (counts 4 and 5), the third is skipped silently, and the
                // fourth is skipped with a toast.
                for(int i=0;i<diskModels.size();i++) {
                    addDiskModel(diskModels.get(i), i == diskModels.size()-1);
                }
            }

            // The duplicate toast appears regardless of isToast. isToast affects only the limit
            // message.
            private void addDiskModel(final DiskModel diskModel, boolean isToast) {
                if(mFileContainerViewRoot != null) {
                    FileUtil.getFileSize(diskModel.getSize());

                    if(mSelectedDiskFiles.contains(diskModel)) {
                        Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.you_have_added_the_file), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(mSelectedLocalFilePaths.size() + mSelectedDiskFiles.size() + mSelectedUploadAbleFiles.size() >= mMaxFileSize) {
                        if(isToast)
                            Toast.makeText(getContext(), StringUtil.format(UITools.getLocaleTextResource(R.string.most_insert_n_attachment), String.valueOf(mMaxFileSize)), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The model is recorded before the listener is asked, matching the local-file
                    // flow, so it counts toward the cap even if the listener takes over display.
                    mSelectedDiskFiles.add(diskModel);
                    if(mOnSelectNetDiskFileListener != null && mOnSelectNetDiskFileListener.onAdd(diskModel)) {
                        return;
                    }

                    BlogResBaseItemView view = new BlogResBaseItemView(getContext());
                    view.setData(diskModel);
                    // Delete removes the row, forgets the model and notifies the listener, in that
                    // order.
                    view.setOnDelViewClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mFileContainerViewRoot.removeView(view);
                            mSelectedDiskFiles.remove(diskModel);
                            if(mOnSelectNetDiskFileListener != null)
                                mOnSelectNetDiskFileListener.onRemove(diskModel);
                        }
                    });

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = UnitConverter.dip2px(getContext(), 10);

                    if(mFileContainerViewRoot.getVisibility() == View.GONE)
                        mFileContainerViewRoot.setVisibility(View.VISIBLE);

                    mFileContainerViewRoot.addView(view, lp);
                }
            }
        });
    }

    /**
     * onAdd returning true tells this view not to build a row. onRemove fires only from a row that
     * this view built.
     */
    public static interface OnSelectDiskFileListener {
        void onRemove(DiskModel fileModel);
        boolean onAdd(DiskModel fileModel);
    }

    /**
     * onAdd receives the path along with the display name and formatted size computed by FileUtil.
     * A return of true suppresses the built-in row.
     */
    public static interface OnSelectLocalFileListener {
        void onRemove(String path);
        boolean onAdd(String path, String displayName, String sizeString);
    }

    /**
     * Updates only the selection list, not any row, so it suits items whose rows the listener
     * manages.
     */
    public void removeNewDiskFile(DiskModel diskModel) {
        if (mSelectedDiskFiles != null) {
            mSelectedDiskFiles.remove(diskModel);
        }
    }

    /**
     * Matches the entry by the FileModel's path string, the same key selectLocalFile stores.
     */
    public void removeLocalFile(FileModel fileModel) {
        if (mSelectedLocalFilePaths != null) {
            mSelectedLocalFilePaths.remove(fileModel.getFilePath());
        }
    }

    /**
     * Builds a row with a title and subtitle whose delete click is forwarded to delAction with the
     * row itself. Returns the row, or null when no container is set.
     */
    private View addInitVIew(String title, String content, final Method.Action1<View> delAction) {
        if(mFileContainerViewRoot == null)
            return null;

        final BlogResBaseItemView view = new BlogResBaseItemView(getContext());
        view.setData(title, content);
        view.setOnDelViewClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delAction != null) {
                    delAction.invoke(view);
                }
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UnitConverter.dip2px(getContext(), 10);

        if(mFileContainerViewRoot.getVisibility() == View.GONE)
            mFileContainerViewRoot.setVisibility(View.VISIBLE);

        mFileContainerViewRoot.addView(view, lp);
        return view;
    }

    /**
     * Sources that isVideo accepts get a VideoItem with its own layout. Everything else falls back
     * to the inherited image item.
     */
    @Override
    protected ImageItem createImageItem(Object source) {
        if(isVideo(source)) {
            return new VideoItem(getContext());
        }

        return super.createImageItem(source);
    }

    /**
     * Decides by FileUtil.isVideo on a File's name or a FileModel's path string. Any other source
     * type, including null, is not a video.
     */
    public static boolean isVideo(Object source) {

        if(source instanceof File) {
            File file = (File) source;
            return FileUtil.isVideo(file.getName());
        }else if(source instanceof FileModel) {
            FileModel fileModel = (FileModel) source;
            return FileUtil.isVideo(fileModel.getFilePath());
        }

        return false;
    }

    /**
     * Pairs an action-sheet label with the action that runs when that label is picked.
     */
    public static class OptionEntity {
        String name;
        Method.Action action;

        public OptionEntity(String name, Method.Action action) {
            this.name = name;
            this.action = action;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Method.Action getAction() {
            return action;
        }

        public void setAction(Method.Action action) {
            this.action = action;
        }

        /**
         * Returns null for a null or empty list, otherwise a labels array in the same index order
         * as the list.
         */
        public static String[] toStringArray(List<OptionEntity> optionEntities) {
            if(optionEntities == null || optionEntities.isEmpty())
                return null;
            String[] strs = new String[optionEntities.size()];
            for(int i=0;i<strs.length;i++) {
                strs[i] = optionEntities.get(i).getName();
            }
            return strs;
        }
    }

    public static interface OnBeforeShowListener {
        public void beforeShow(List<OptionEntity> optionEntities);
    }

    public OnBeforeShowListener getOnBeforeShowListener() {
        return mOnBeforeShowListener;
    }

    public void setOnBeforeShowListener(OnBeforeShowListener onBeforeShowListener) {
        mOnBeforeShowListener = onBeforeShowListener;
    }

    /**
     * Inflates the video layout and binds the imageView and delView fields the inherited ImageItem
     * works with, so these ids must exist in that layout.
     */
    public class VideoItem extends ImageItem {

        public VideoItem(Context context) {
            super(context);
        }

        @Override
        protected void initViews() {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.multi_media_field_video_item_view,this);
            imageView = (ImageView) findViewById(R.id.image_view);
            delView = findViewById(R.id.del_view);
        }
    }
}
