package com.quaviro.sled.dynamic.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * One page of the picture pager: the picture, with a progress circle while it loads. Its
 * verification is 0 once the picture is shown, 1 when it could not be loaded.
 */
public class LoadDynamicImageView extends FrameLayout {

    protected ImageView imageView;
    protected ProgressBar progressBar;
    protected int verification;

    public LoadDynamicImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getVerification() {
        return verification;
    }

    public void setLocalUrl(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        verification = bitmap == null ? 1 : 0;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Loads the picture at url; the tag id stays on the view, and the load view shows while the
     * picture loads.
     */
    public void setUrl(String url, String tagId, final ImageView loadView) {
        setTag(tagId);
        ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                verification = 1;
                if (loadView != null)
                    loadView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                verification = 0;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
