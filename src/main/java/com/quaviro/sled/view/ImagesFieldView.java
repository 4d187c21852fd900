/*
 * Keeps a list of image entries (File, FileModel, DiskFileModel or UploadDiskFileModel objects) in
 * two places: as thumbnail views inside imagesLayout and in the inherited data list. The user can
 * add entries from the camera or an album picker, browse them, and delete them. Every add goes
 * through addImageItem plus addFile, and every single removal goes through removeImage, which
 * keeps views and data in step; setValue clears and rebuilds both. Camera and picker screens are
 * started through the hosting activity's result callbacks, so the view's context must be a
 * CMBaseActivity. A ViewFlipper toggles a delete mode in which each thumbnail shows its delete
 * button. Saved state is the serialized data list, restored through setValue.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.animate.flip.AnimationFactory;
import com.quaviro.sled.common.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.fragment.PhotographFragment;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.extension.FileStorageThumbnailInputStreamObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * ImagesFieldView:[图片列表。支持拍照和本地图片、网络图片列表部分。支持删除。支持只读]
 */
public class ImagesFieldView extends AbstractFileFieldView
{
    public static String TEMP_CAMERA_SAVE_PATH;
    static
    {
        // The path is built whether or not mkdir succeeds; the folder sits under
        // AppGlobal.sdcardDir and is made once, when the class loads.
        File dir = new File(AppGlobal.sdcardDir + "Images");
        if(!dir.exists()){
            dir.mkdir();
        }
        TEMP_CAMERA_SAVE_PATH = dir.getAbsolutePath() + "/TEMP_CAMERA.jpg";
    }
    /**
     * Upper bound on entries: the no-argument checkMaxValidate refuses an add once data already
     * holds this many.
     */
    protected int maxCount = 99;

    /**
     * Toast text shown by the no-argument checkMaxValidate; only the two-argument setMaxCount
     * replaces it.
     */
    protected String maxValidateMessage = UITools.getLocaleTextResource(R.string.have_beyond_image_limit);

    /**
     * Each constructor runs initialize(), so the child views exist before any setter can be
     * called.
     */
    public ImagesFieldView(Context context)
    {
        super(context);
        initialize();
    }

    public ImagesFieldView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public ImagesFieldView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    /**
     * Holds the thumbnails followed by two fixed children at its end; addImageItem inserts before
     * those two, and removeImage treats a child count of 2 as having no images.
     */
    protected ViewGroup imagesLayout;
    protected View addView;
    /**
     * Displayed child 1 means delete mode: changeDelView then shows every thumbnail's delete
     * button, and removeImage resets it to child 0 when the last image goes.
     */
    protected ViewFlipper delFlipper;
    protected View startDelView;
    protected View endDelView;

    protected void initialize()
    {
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached to this FrameLayout by the addView(contentView)
        // call at the end.
        View contentView = layoutInflater.inflate(R.layout.image_field_view, null);

        imagesLayout = (ViewGroup) contentView.findViewById(R.id.images_layout);
        addView = contentView.findViewById(R.id.add_view);
        delFlipper = (ViewFlipper)contentView.findViewById(R.id.del_flipper);
        startDelView = contentView.findViewById(R.id.start_del_view);
        endDelView = contentView.findViewById(R.id.end_del_view);
        // Starts hidden; addImageItem shows it once an entry exists, unless the field is
        // read-only.
        delFlipper.setVisibility(GONE);
        addView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Delete mode is switched off first, so adding never starts while thumbnails show
                // their delete buttons.
                if (delFlipper.getVisibility() == VISIBLE && delFlipper.getDisplayedChild() == 1) {
                    changeDelView();
                }
                tryAdd();
            }
        });

        // Both faces of the flipper toggle the same mode.
        startDelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDelView();
            }
        });
        endDelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDelView();
            }
        });

        addView(contentView);
    }

    protected void changeDelView() {
        // The flipper's state is read after the flip call: a visible flipper showing child 1 shows
        // every thumbnail's delete button, and any other state hides them.
        AnimationFactory.flipTransition(delFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
        for (ImageItem imageItem : getImageItemList())
        {
            if (delFlipper.getVisibility() == View.VISIBLE && delFlipper.getDisplayedChild() == 1) {
                imageItem.showDelView();
            }
            else {
                imageItem.hideDelView();
            }
        }
    }

    /**
     * Fired from addImageItem with the new view and from removeImage with the view just taken out
     * of the layout.
     */
    public interface OnImageFieldListener
    {
        void onAdd(ImageItem imageItem);
        void onRemove(ImageItem imageItem);
    }

    protected OnImageFieldListener imageFieldListener;

    /**
     * 设置图片增加或删除监听
     * @param imageFieldListener
     */
    public void setOnImageFieldListener(OnImageFieldListener imageFieldListener) {
        this.imageFieldListener = imageFieldListener;
    }

    /**
     * A null list is ignored and keeps the current entries, while an empty list empties the field.
     * Since data is cleared first, the caller must pass a separate list; uploadAndSort copies data
     * for this reason. Old thumbnails are dropped directly rather than through removeImage, so
     * onRemove is not fired for them, but onAdd fires for each re-added one.
     */
    public void setValue(List<Object> value)
    {
        if(value == null){
            return;
        }
        data.clear();
        for(ImageItem imageItem : getImageItemList()){
            imagesLayout.removeView(imageItem);
        }
        for(Object obj : value){
            addImageItem(obj);
            addFile(obj);
        }
    }

    /**
     * Returns the live inherited list, not a copy, so changes made to it bypass the thumbnails.
     */
    public ArrayList<Object> getValue()
    {
        return data;
    }
    protected OnTakePictureListener mOnTakePictureListener;

    public OnTakePictureListener getOnTakePictureListener() {
        return mOnTakePictureListener;
    }

    public void setOnTakePictureListener(OnTakePictureListener mOnTakePictureListener) {
        this.mOnTakePictureListener = mOnTakePictureListener;
    }

    protected OnSelectImageListener mOnSelectImageListener;

    public OnSelectImageListener getOnSelectImageListener() {
        return mOnSelectImageListener;
    }

    public void setOnSelectImageListener(OnSelectImageListener mOnSelectImageListener) {
        this.mOnSelectImageListener = mOnSelectImageListener;
    }

    protected boolean isReadOnly;

    /**
     * Turning read-only off shows the flipper even when no image exists, whereas addImageItem
     * shows it only when an entry is added.
     */
    public void readOnly(boolean readOnly)
    {
        this.isReadOnly = readOnly;
        if(isReadOnly){
            addView.setVisibility(GONE);
            delFlipper.setVisibility(GONE);
        } else {
            addView.setVisibility(VISIBLE);
            delFlipper.setVisibility(VISIBLE);
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * The short parameter widens to int, so limits set here can be at most 32767.
     */
    public void setMaxCount(short maxCount, String maxValidateMessage)
    {
        this.maxCount = maxCount;
        this.maxValidateMessage = maxValidateMessage;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * While null, neither the camera nor the picker intent carries it and their results leave it
     * null; once set, each result overwrites it with the value the screen returns.
     */
    protected Integer imageDefinition = null;

    /**
     * Returns null without showing anything when the limit is already reached. Otherwise it shows
     * a two-choice sheet, where index 0 starts the camera and index 1 the album picker, and
     * returns that sheet.
     */
    public ActionSheet tryAdd() {

        if(!checkMaxValidate()){
            return null;
        }
        final ActionSheet actionSheet = new ActionSheet(getContext());
        actionSheet.show(new String[]{
            UITools.getLocaleTextResource(R.string.take_a_picture_long),
            UITools.getLocaleTextResource(R.string.choose_from_album)
        }, new Method.Action1<Integer>()
        {
            @Override
            public void invoke(Integer index)
            {
                actionSheet.hide();
                if (index == 0)
                {
                    tryCapturePhoto();
                } else if (index == 1)
                {
                    tryPickeImage();
                }
            }
        });
        return actionSheet;
    }

    protected void tryPickeImage()
    {
        // Current File and FileModel entries go to the picker as its preselection; entries of
        // other types are not sent and so survive the replacement below.
        final ArrayList<FileModel> oldFileList = new ArrayList<>();
        for(Object o : getValue()) {
            if(o instanceof FileModel){
                oldFileList.add((FileModel)o);
            } else if(o instanceof File){
                oldFileList.add(FileModel.loadFile(o));
            }
        }
        // The field works only inside a CMBaseActivity: any other context throws
        // ClassCastException here.
        final CMBaseActivity activity = (CMBaseActivity)getContext();
        Intent intent = ModuleApiManager.getDiskApi().getPicSelectorIntent(activity);
        if(imageDefinition != null){
            intent.putExtra("imageDefinition", imageDefinition);
        }
        // Multi-select on, collecting off, video selection following isVideoEnable.
        intent.putExtra("isMulit", true);
        intent.putExtra("isCollectEnable", false);
        if(!oldFileList.isEmpty()){
            intent.putExtra("fileData", oldFileList);
        }
        intent.putExtra("isSelectVideoEnable", isVideoEnable);
        activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction()
        {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if(imageDefinition != null){
                        // The current value serves as the default if the picker returns none.
                        imageDefinition = data.getIntExtra("imageDefinition", imageDefinition);
                    }
                    // The returned list is taken as the whole new selection: every preselected
                    // entry is removed and every returned one added, so kept images are rebuilt
                    // after the untouched ones and deselected images disappear.
                    ArrayList<FileModel> datalist = (ArrayList<FileModel>) data.getSerializableExtra("fileData");
                    for(FileModel fileModel : oldFileList){
                        removeImage(fileModel);
                    }
                    for (FileModel fileModel : datalist){
                        addImage(fileModel);
                    }
                    if(mOnSelectImageListener != null){
                        mOnSelectImageListener.onSelect(datalist);
                    }
                }
            }
        });
    }

    /**
     * Forwarded to the picker as isSelectVideoEnable.
     */
    protected boolean isVideoEnable = false;

    public void setVideoEnable(boolean videoEnable) {
        isVideoEnable = videoEnable;
    }

    protected void tryCapturePhoto()
    {
        final CMBaseActivity activity = (CMBaseActivity)getContext();
        // Checked before the camera opens and again at 329 when a photo comes back.
        if(!checkMaxValidate()){
            return;
        }
        tryCapturePhoto(activity, new Method.Action1<String>()
        {
            @Override
            public void invoke(String path)
            {
                try {
                    File tmpFile = new File(path);
                    // A path whose file is missing produces a toast and adds nothing.
                    if(!tmpFile.exists()) {
                        CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.image_not_exit), Toast.LENGTH_LONG);
                        return;
                    }
                    // A photo whose file id already matches an entry is refused, so the same file
                    // is never listed twice.
                    if(isExists(getFileId(tmpFile))) {
                        CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.image_have_task), Toast.LENGTH_LONG);
                        return;
                    }

                    // A full list still refuses the photo here, even though it was checked before
                    // the camera opened.
                    if(checkMaxValidate()) {
                        FileModel source = FileModel.loadFromFile(tmpFile);
                        // Adds the photo to data and rebuilds all thumbnails in sorted order.
                        uploadAndSort(source);
                        if(mOnTakePictureListener != null){
                            mOnTakePictureListener.onTake(source);
                        }
                    }

                } catch (Exception e) {
                    // Any exception while loading or adding the file becomes a toast instead of
                    // reaching the activity callback.
                    CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.add_image_fail), Toast.LENGTH_LONG);
                    e.printStackTrace();
                } finally {
                    // Runs on every exit, including the early returns above and after an
                    // exception, so the media scan is requested for each returned path.
                    updatMedia(activity, path);
                }
            }
        });
    }

    /**
     * Appends the entry to data, then rebuilds the whole field with mp4 models moved to the front.
     * Example: data [a.jpg, b.mp4] plus new c.mp4 becomes [b.mp4, c.mp4, a.jpg]. Collections.sort
     * is stable, so pairs the comparator calls equal keep their order.
     */
    public void uploadAndSort(FileModel fileModel) {
        addFile(fileModel);
        List<Object> sortedData = new ArrayList<>();
        sortedData.addAll(getData());
        // Only FileModel pairs are ordered: one mp4 sorts before a non-mp4, and every other pair
        // compares as 0.
        Collections.sort(sortedData, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if(o1 instanceof FileModel && o2 instanceof FileModel) {
                    FileModel f1 = (FileModel)o1;
                    FileModel f2 = (FileModel)o2;
                    if("mp4".equals(f1.getExtension()) || "mp4".equals(f2.getExtension())) {
                        if("mp4".equals(f1.getExtension()) && "mp4".equals(f2.getExtension())) {
                            return 0;
                        } else if("mp4".equals(f1.getExtension())) {
                            return -1;
                        } else if("mp4".equals(f2.getExtension())) {
                            return 1;
                        }
                    }
                }
                return 0;
            }
        });
        // setValue clears data and rebuilds every ImageItem from sortedData, so the newly added
        // file ends up in its sorted position both on screen and in data.
        setValue(sortedData);
    }

    protected void tryCapturePhoto(final CMBaseActivity activity, final Method.Action1<String> captureListener)
    {
        // On RESULT_OK the captured file's path goes to captureListener; any other result code
        // does nothing.
        Intent intent = NormalFragmentActivity.makeIntent(activity, PhotographFragment.class);
        intent.putExtra("isOriginEnable", true);
        if(imageDefinition != null){
            intent.putExtra("imageDefinition", imageDefinition);
        }
        activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction()
        {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    String path = data.getStringExtra("path");
                    if(imageDefinition != null){
                        // Defaults to 1 when the screen returns none, unlike the picker, which
                        // keeps the previous value.
                        imageDefinition = data.getIntExtra("imageDefinition", 1);
                    }
                    if (captureListener != null) {
                        captureListener.invoke(path);
                    }

                }
            }
        });
    }

    protected void updatMedia(final CMBaseActivity activity, String path) {
        // 通知图库更新
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
        CMBaseApplication.Instance.sendLocalBroadcast(scanIntent);
    }

    /**
     * The view is created first, so onAdd fires before addFile puts the entry into data.
     */
    public void addImage(Object source)
    {
        addImageItem(source);
        addFile(source);
    }

    /**
     * 创建ImageItem对象。当需要定制item时，重写此方法，提供子类的ImageItem
     *
     * @param source
     * @return
     */
    protected ImageItem createImageItem(Object source) {
        return new ImageItem(getContext());
    }

    protected void addImageItem(Object source) {
        ImageItem imageItem1 = createImageItem(source);
        // Index childCount - 2 keeps the two fixed children last. Example: with three thumbnails
        // the layout has 5 children, so the new item goes in at index 3, right after the third
        // thumbnail; with none it goes in at index 0.
        imagesLayout.addView(imageItem1, imagesLayout.getChildCount() - 2);
        imageItem1.setImageSource(source);
        if (!isReadOnly) {
            delFlipper.setVisibility(VISIBLE);
        }
        if (imageFieldListener != null) {
            imageFieldListener.onAdd(imageItem1);
        }
    }

    public int getImageDefinition() {
        // imageDefinition starts as null, so 0 is returned while it has never been set.
        return imageDefinition == null ? 0 : imageDefinition;
    }

    public void setImageDefinition(int imageDefinition) {
        this.imageDefinition = imageDefinition;
    }

    /**
     * 检查图片是否超过最大个数限制
     * @return
     */
    protected boolean checkMaxValidate() {
        // Because of >=, with maxCount 9 and 9 entries the add is refused; a maxCount of 0 or less
        // refuses every add.
        if(data.size() >= maxCount) {
            Toast.makeText(getContext(), maxValidateMessage, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 外部程序，如果添加图片时有限制，需要手动调用此方法，检查是否超出最大数
     *
     * @param size
     * @param action
     */
    public void checkMaxValidate(int size, Method.Action3<Boolean, Integer, String> action) {
        // Only reports through the action and changes nothing. A null action makes it a no-op.
        if(action == null) {
            return;
        }
        // Strictly greater, unlike the no-argument check: with maxCount 9, size 9 passes and size
        // 10 fails.
        if(size > maxCount) {
            action.invoke(false, maxCount, UITools.getLocaleTextResource(R.string.can_not_add_more_than_n_pic, maxCount));
        } else {
            action.invoke(true, maxCount, null);
        }
    }

    /**
     * Filters the layout's children down to thumbnails in display order, skipping the fixed
     * children.
     */
    protected List<ImageItem> getImageItemList()
    {
        List<ImageItem> list = new ArrayList<>();
        int len = imagesLayout.getChildCount();
        for (int i = 0; i < len; i++)
        {
            View child = imagesLayout.getChildAt(i);
            if (child instanceof ImageItem)
            {
                ImageItem imageItem = (ImageItem)child;
                list.add(imageItem);
            }
        }
        return list;
    }

    /**
     * An inner class, so each item can use the enclosing field's removeImage, imagesLayout and
     * getImageItemList. Clicking the item opens the image browser, and clicking its delete view
     * removes its entry.
     */
    public class ImageItem extends FrameLayout implements OnClickListener
    {
        public ImageItem(Context context)
        {
            super(context);
            initViews();
            delView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads source at click time, so it removes whatever setImageSource stored
                    // last.
                    removeImage(source);
                }
            });
            setOnClickListener(this);
        }


        protected ImageView imageView;

        protected View delView;

        protected void initViews()
        {
            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.image_field_item_view, this);

            imageView = (ImageView) findViewById(R.id.image_view);
            delView = findViewById(R.id.del_view);
        }

        /**
         * removeImage matches items to entries by getFileId of this object.
         */
        protected Object source;

        /**
         * The first matching branch wins, in the order written. Disk models show a thumbnail
         * looked up by hash, a File goes through a file-scheme URI, and a FileModel uses its path,
         * wrapped as a file URI only when getLocatedType() is 1. Any other type is stored but
         * shows no image.
         */
        protected void setImageSource(Object source){
            this.source = source;
            if(source instanceof DiskFileModel){
                DiskFileModel diskFileModel = (DiskFileModel) source;
                FileStorageThumbnailInputStreamObject.displayImage(diskFileModel.getHash(), 0, 140, imageView);
            } else if(source instanceof File){
                File file = (File) source;
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()), imageView);
            } else if(source instanceof FileModel){
                FileModel model = (FileModel) source;
                String path;
                if(model.getLocatedType() == 1) {
                    path = ImageDownloader.Scheme.FILE.wrap(model.getFilePath());
                } else {
                    path = model.getFilePath();
                }
                ImageLoader.getInstance().displayImage(path, imageView);
            } else if(source instanceof AbstractFileFieldView.UploadDiskFileModel){
                AbstractFileFieldView.UploadDiskFileModel diskFileModel = (AbstractFileFieldView.UploadDiskFileModel) source;
                FileStorageThumbnailInputStreamObject.displayImage(diskFileModel.getHash(), 0, 140, imageView);
            }
        }

        @Override
        public void onClick(View v)
        {
            // The LinkedHashMap keeps display order and maps each built FileModel back to its
            // original entry, so removal uses the exact object held in data.
            final Map<FileModel, Object> imageSourceMap = new LinkedHashMap<>();

            // Thumbnails sit before the fixed children, so this layout index is also the item's
            // position among the thumbnails.
            int index = imagesLayout.indexOfChild(ImageItem.this);
            for (ImageItem imageItem : getImageItemList())
            {
                FileModel fileModel = null;
                if(imageItem.source instanceof FileModel) {
                    fileModel = (FileModel) imageItem.source;
                } else if(imageItem.source instanceof File) {
                    fileModel = FileModel.loadFromFile((File) imageItem.source);
                } else if(imageItem.source instanceof DiskFileModel) {
                    fileModel = FileModel.loadFromDiskFile((DiskFileModel) imageItem.source);
                }
                // Entries that are not FileModel, File or DiskFileModel are left out of the
                // browser list.
                if(fileModel == null) {
                    continue;
                }
                imageSourceMap.put(fileModel, imageItem.source);
            }
            final ArrayList<FileModel> modelList = new ArrayList<>(imageSourceMap.keySet());
            Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(getContext(), modelList);

            intent.putExtra("currIndex", index);
            // The browser opens read-only, yet deletion is still enabled.
            intent.putExtra("readOnly", true);
            intent.putExtra("deleteEnable", true);
            BaseActivity baseActivity = (BaseActivity)getContext();
            baseActivity.startActivityForResult(intent, new BaseActivity.ActivityResultActionStatic(baseActivity)
            {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data)
                {
                    // Runs whatever the result code: each entry whose model is no longer in
                    // modelList is removed from the field.
                    for(Map.Entry<FileModel, Object> entry : imageSourceMap.entrySet()) {
                        FileModel fileModel = entry.getKey();
                        Object source = entry.getValue();
                        if(!modelList.contains(fileModel)){
                            removeImage(source);
                        }
                    }
                }
            });
        }

        protected void showDelView(){
            delView.setVisibility(VISIBLE);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(300);
            // Over 300 ms, the button rotates in from 270 degrees to 0 around its top-right
            // corner, after first being made visible.
            Animation animation = new RotateAnimation(270.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animationSet.addAnimation(animation);

            delView.startAnimation(animationSet);
        }

        protected void hideDelView(){
            final AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(300);
            // The reverse of showDelView's rotation, from 0 to 270 degrees around the same corner.
            Animation animation1 = new RotateAnimation(0.0f, 270.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animationSet.addAnimation(animation1);

            delView.startAnimation(animationSet);
            animationSet.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);

                    // Becomes INVISIBLE only once the rotation ends, so the button stays on screen
                    // while turning and keeps its layout space afterwards.
                    delView.setVisibility(INVISIBLE);
                }
            });
        }
    }

    /**
     * Removes only the first thumbnail whose file id equals that of source, then removes source
     * from data and fires onRemove; a null id or no match removes nothing. A child count of 2
     * afterwards means only the fixed children remain, so delete mode is reset to child 0 and the
     * flipper hidden.
     */
    public void removeImage(Object source)
    {
        String fileId = getFileId(source);
        int len = imagesLayout.getChildCount();
        for (int i = 0; i < len; i++)
        {
            View child = imagesLayout.getChildAt(i);
            if (child instanceof ImageItem)
            {
                ImageItem imageItem = (ImageItem) child;
                if (imageItem.source != null)
                {
                    String itemId = getFileId(imageItem.source);
                    if (fileId != null && fileId.equals(itemId))
                    {
                        imagesLayout.removeView(child);
                        removeFile(source);
                        if (imageFieldListener != null) {
                            imageFieldListener.onRemove(imageItem);
                        }
                        break;
                    }
                }
            }
        }

        if(imagesLayout.getChildCount() == 2){
            delFlipper.setDisplayedChild(0);
            delFlipper.setVisibility(GONE);
        }
    }

    /**
     * Called after a captured photo has been added, with the FileModel built from its file.
     */
    public interface OnTakePictureListener
    {
        void onTake(FileModel fileModel);
    }

    /**
     * Called after the picker's result has replaced the earlier selection, with the list it
     * returned.
     */
    public interface OnSelectImageListener
    {
        void onSelect(List<FileModel> fileModel);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Stored by reference and written with writeSerializable, so every entry must be
        // Serializable for the parcel write to succeed.
        ss.data = data;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {

        // Expects the state produced by onSaveInstanceState above; setValue then rebuilds both
        // thumbnails and data from the saved list.
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        setValue(ss.data);
        requestLayout();
    }

    static class SavedState extends BaseSavedState
    {
        /**
         * Starts empty so a state built from superState alone still holds a list.
         */
        ArrayList<Object> data = new ArrayList<>();

        private SavedState(Parcel in)
        {
            super(in);
            data = (ArrayList<Object>) in.readSerializable();
        }

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeSerializable(data);
        }

        /**
         * Lets Android rebuild the state from a parcel through the private Parcel constructor,
         * which reads the list back.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }
}
