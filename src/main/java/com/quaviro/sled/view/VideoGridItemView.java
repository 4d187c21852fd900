/*
 * Shows one local video as a grid cell that loops without a play button, with a mask, a highlight
 * layout and border, and a delete button. setLocalPath() loads the video. active() removes the
 * mask, shows the highlight and starts playback, and deactive() reverses this and releases the
 * player. Clicks on the video are passed to the caller's listener with the cell as the source, and
 * edit mode shows the delete button.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.quaviro.sled.common.R;

public class VideoGridItemView extends FrameLayout {

    protected MyVideoView videoView;
    protected View maskView;
    protected View lightLayout;
    protected View lightBorder;
    protected View delView;
    protected String localPath;
    public VideoGridItemView(Context context) {
        super(context);
        initialize();
    }

    public VideoGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VideoGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    protected void initialize() {
        inflate(getContext(), R.layout.video_grid_item, this);
        videoView = (MyVideoView) findViewById(R.id.video_view);
        maskView = findViewById(R.id.mask_view);
        lightLayout = findViewById(R.id.light_layout);
        lightBorder = findViewById(R.id.light_border);
        delView = findViewById(R.id.del_view);

        // The width is known only after layout, so the height is set from a one-time layout
        // listener.
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener is removed before setLayoutParams() so that the layout pass this
                // triggers does not run it again.
                videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Size the video to a 4:3 aspect ratio once its width is known
                ViewGroup.LayoutParams vlp = videoView.getLayoutParams();
                // Divides before multiplying, so the width is truncated to a multiple of 4. For
                // example, width 322 gives 80 * 3 = 240.
                vlp.height = (videoView.getWidth() / 4) * 3;
                videoView.setLayoutParams(vlp);
            }
        });

        videoView.setIsRunLoop(true);
        videoView.setHasPlayButton(false);
        // This calls the video view's own setter directly, so the video starts with no click
        // listener.
        videoView.setOnClickListener(null);
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        videoView.init(localPath);
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * The listener goes on the inner video view, not on this FrameLayout, so taps outside the
     * video are not reported. Passing null clears the listener.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        if(l == null) {
            videoView.setOnClickListener(null);
        } else {
            videoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The caller receives this cell as the clicked view, so it can call
                    // getLocalPath() or active() on it.
                    l.onClick(VideoGridItemView.this);
                }
            });
        }
    }

    public void setOnDelViewClickListener(OnClickListener l) {
        delView.setOnClickListener(l);
    }

    public void active() {
        maskView.setVisibility(INVISIBLE);
        lightLayout.setVisibility(VISIBLE);
        lightBorder.setVisibility(VISIBLE);
        // If the video is already playing, play() is skipped so playback is not restarted.
        if(videoView.isPlaying())
            return;
        videoView.play();
    }

    public void deactive() {
        maskView.setVisibility(VISIBLE);
        lightLayout.setVisibility(INVISIBLE);
        lightBorder.setVisibility(INVISIBLE);
        // The player is released here, and a later active() calls play() again.
        videoView.release();
    }

    /**
     * Unlike deactive(), this also hides the mask and leaves the border's visibility unchanged.
     */
    public void cancel() {
        maskView.setVisibility(INVISIBLE);
        lightLayout.setVisibility(INVISIBLE);
        videoView.release();
    }

    /**
     * INVISIBLE keeps the delete button's space when edit mode is off.
     */
    public void setEditMode(boolean isEditMode) {
        if(isEditMode)
            delView.setVisibility(VISIBLE);
        else
            delView.setVisibility(INVISIBLE);
    }
}
