/*
 * Extends the image field so that its add action can also record a short video, and gives video
 * entries their own item layout. tryAdd shows a three-option sheet, and the chosen index leads to
 * photo capture, album picking or the video selector screen. A path returned by the selector is
 * loaded as a FileModel and handed to uploadAndSort. createImageItem asks isVideo which item class
 * should render each source, and VideoItem shows a thumbnail path when one is set.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.VideoSelectorActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.io.File;

public class MultiMediaFieldView extends ImagesFieldView {

    public MultiMediaFieldView(Context context) {
        super(context);
    }

    public MultiMediaFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiMediaFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ActionSheet tryAdd() {
        if(!checkMaxValidate())
            return null;
        final ActionSheet actionSheet = new ActionSheet(getContext());
        actionSheet.show(new String[] {
                    UITools.getLocaleTextResource(R.string.take_a_picture_long),
                    UITools.getLocaleTextResource(R.string.choose_from_album),
                    UITools.getLocaleTextResource(R.string.small_video)
                }, new Method.Action1<Integer>(){
            @Override
            public void invoke(Integer which){
                actionSheet.hide();
                if(which == 0){
                    tryCapturePhoto();
                }
                else if(which == 1){
                    tryPickeImage();
                }
                else if(which == 2){
                    tryCaptureVideo();
                }
            }
        });
        return actionSheet;
    }

    protected void tryCaptureVideo(){
        // The cast needs the view to sit inside a BaseActivity, because the result callback is
        // that activity's inner ActivityResultAction; any other context throws ClassCastException.
        BaseActivity activity = (BaseActivity)getContext();
        Intent intent = new Intent(activity, VideoSelectorActivity.class);
        activity.startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // Only a successful result is handled, and the selector must put the recorded
                // file's path in the "path" extra.
                if(resultCode == Activity.RESULT_OK){
                    String path = data.getStringExtra("path");
                    final File file = new File(path);
                    FileModel fileModel = FileModel.loadFile(file);
                    uploadAndSort(fileModel);
                }
            }
        });
    }

    @Override
    protected ImageItem createImageItem(Object source){
        // Video sources get a VideoItem; every other source falls through to the parent's image
        // item.
        if(isVideo(source))
            return new VideoItem(getContext());
        return super.createImageItem(source);
    }

    /**
     * A File is judged by its name through FileUtil. A FileModel counts as a video when its file
     * type is 2, and otherwise by its path. Any other source, including null, is not a video.
     */
    public static boolean isVideo(Object source){
        if(source instanceof File){
            File file = (File)source;
            return FileUtil.isVideo(file.getName());
        }
        else if(source instanceof FileModel){
            FileModel fileModel = (FileModel)source;
            if(fileModel.getFileType() == 2){
                return true;
            }
            return FileUtil.isVideo(fileModel.getFilePath());
        }
        return false;
    }

    public class VideoItem extends ImageItem{

        public VideoItem(Context context) {
            super(context);
        }

        @Override
        protected void initViews(){
            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating into this attaches the video layout as the item's children, so the ids
            // looked up below come from that layout.
            layoutInflater.inflate(R.layout.multi_media_field_video_item_view, this);
            imageView   = (ImageView)findViewById(R.id.image_view);
            delView     = findViewById(R.id.del_view);
        }

        @Override
        protected void setImageSource(Object source){
            // source is stored first so it is kept whichever branch displays it.
            this.source = source;
            if(source instanceof FileModel){
                FileModel fileModel = (FileModel)source;
                // Only a non-empty thumbnail path short-circuits. An empty one, or a non-FileModel
                // source, goes to the parent's display logic.
                if(!TextUtils.isEmpty(fileModel.getThumbPath())){
                    BGImageLoader.getInstance().displayImage(fileModel.getThumbPath(), imageView);
                    return;
                }
            }
            super.setImageSource(source);
        }
    }
}
