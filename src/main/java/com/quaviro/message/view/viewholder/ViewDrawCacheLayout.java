/*
 * Frame layout that shows either a live content view or a previously captured bitmap of it, both
 * stacked in the same frame. Bitmaps are registered by id through the static setCacheBitmap and
 * held weakly in a map shared by all instances. On bind, a still-alive bitmap for the id is shown
 * in the image view and the content view is hidden; otherwise the subclass binds the data to the
 * content view and that is shown instead. setContentView must be called before binding, since both
 * branches touch contentView.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewDrawCacheLayout<D, T extends View> extends FrameLayout {

    /**
     * Values are weak, so an entry can point at a reclaimed bitmap; keys are never removed here.
     */
    protected static Map<String, WeakReference<Bitmap>> cacheBitmapMap = new HashMap<String, WeakReference<Bitmap>>();
    protected T contentView;
    protected ImageView cacheImageView;

    public ViewDrawCacheLayout(@NonNull Context context) {
        super(context);
        // Each constructor adds the cache image view first, so a content view added later sits
        // above it in the frame.
        initialize();
    }

    public ViewDrawCacheLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ViewDrawCacheLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize(){
        cacheImageView = new ImageView(getContext());
        addView(cacheImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setContentView(T contentView) {
        // Replaces any earlier content view, so at most one is attached.
        if(this.contentView != null){
            removeView(this.contentView);
        }

        this.contentView = contentView;

        addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void onBindViewHolder(String cacheId, D data){
        Bitmap cacheBm = null;
        WeakReference<Bitmap> ref = cacheBitmapMap.get(cacheId);
        if(ref != null)
            cacheBm = ref.get();

        // A missing id and a reclaimed bitmap are treated alike: the content view is bound afresh.
        if(cacheBm == null){
            onContentViewBindViewHolder(data);

            contentView.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the hidden child taking up layout space, so the
            // frame size stays stable when switching between bitmap and live view.
            cacheImageView.setVisibility(View.INVISIBLE);
        } else {
            cacheImageView.setImageBitmap(cacheBm);

            contentView.setVisibility(View.INVISIBLE);

            cacheImageView.setVisibility(View.VISIBLE);
        }
    }

    public static void setCacheBitmap(String id, Bitmap bm){
        cacheBitmapMap.put(id, new WeakReference<Bitmap>(bm));
    }

    protected abstract void onContentViewBindViewHolder(D data);
}
