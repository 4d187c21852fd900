/*
 * Shows up to three image or video thumbnails for a post in the layout inflated from
 * blog_resource_media_item_view_layout. setBlogResourceModels picks a builder from
 * BlogResourceItemUtil for each model and adds the resulting views to mediaLayout in list order.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StyleRes;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.util.UnitConverter;

import java.util.List;

public class BlogResourceMediaItemView extends FrameLayout {
    protected ViewGroup mediaLayout;
    /**
     * 48dp in pixels, computed once when the class loads, from BaseApplication.Instance. That
     * instance must therefore exist before this class is first used.
     */
    public static final int IMAGE_SIZE = (int) UnitConverter.applyDimension(BaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 48.0F);

    public BlogResourceMediaItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BlogResourceMediaItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BlogResourceMediaItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BlogResourceMediaItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.blog_resource_media_item_view_layout, this);
        mediaLayout = (ViewGroup) findViewById(R.id.media_layout_blog_resource_item);
    }

    /**
     * A null or empty list hides the whole view, and any other list makes it visible.
     */
    public void setBlogResourceModels(List<BlogResourceModel> blogResourceModels) {
        if(blogResourceModels == null || blogResourceModels.isEmpty()){
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // resource type 0 = image, 1 = video
        for(int i=0;i<blogResourceModels.size() && i<3;i++){
            // Only the first three models are shown. Deleted items take priority over their type,
            // and models that are neither image nor video add nothing.
            BlogResourceModel blogResourceModel = blogResourceModels.get(i);
            View targetView = null;
            if(blogResourceModel.isDeleted()){
                // The small deleted-image drawable is the default, and only video resources switch
                // to the deleted-video one.
                int errorImgRes = R.drawable.blog_image_resource_deleted_small;
                if(blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_VIDEO)
                    errorImgRes = R.drawable.blog_video_resource_deleted_small;
                targetView = BlogResourceItemUtil.createDeletedImgOrVideoItem(getContext(),blogResourceModel.getResourceType(),
                        IMAGE_SIZE, IMAGE_SIZE, errorImgRes);
            }else if(blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_IMG){
                targetView = BlogResourceItemUtil.createImgItem(getContext(), blogResourceModel, IMAGE_SIZE, IMAGE_SIZE);
            }else if(blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_VIDEO){
                targetView = BlogResourceItemUtil.createVideoItem(getContext(),blogResourceModel, IMAGE_SIZE, IMAGE_SIZE);
                // Video cells get their play icon shrunk to 17dp so it fits the 48dp thumbnail.
                // The icon's layout params are edited in place before the cell is added.
                ImageView videoPlayImg = (ImageView) targetView.findViewById(R.id.img_video_play);
                ViewGroup.LayoutParams layoutParams = videoPlayImg.getLayoutParams();
                if(layoutParams!=null){
                    layoutParams.height = UnitConverter.dip2px(17.0F);
                    layoutParams.width = UnitConverter.dip2px(17.0F);
                }
            }
            // Guards against the null the builders return when given a null context or model.
            if(targetView != null)
                mediaLayout.addView(targetView);
        }
    }
}
