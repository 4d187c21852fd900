/*
 * Behaves like MyVideoView, except that a tap during playback opens the video in VideoPlayActivity
 * and stops the inline player, bringing back the overlay and the thumbnail.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.quaviro.sled.activity.VideoPlayActivity;

public class MyVideoView2 extends MyVideoView{

    public MyVideoView2(Context context) {
        super(context);
    }

    public MyVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(){
        if(fileModel == null)
            return;
        if(videoView == null){
            play();
            return;
        }

        // The FileModel goes to the activity as the "fileModel" extra, and the inline player is
        // then released and its container hidden.
        if(isPlaying()){
            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
            intent.putExtra("fileModel", fileModel);
            getContext().startActivity(intent);
            if(videoView != null) {
                videoView.release();
                playStatusView.setVisibility(View.VISIBLE);
                videoContainerLayout.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // A paused or finished video plays inline again.
        play();
    }
}
