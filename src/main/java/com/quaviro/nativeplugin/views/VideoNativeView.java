/*
 * Wraps a GSY video player as a native plugin view: the channel sets the url, headers, thumbnail,
 * autoplay, playstatus and seek props or calls the methods, and the player's state changes and
 * progress ticks go back as view events. createView must run before any setter, because every
 * setter uses videoView without a null check. The lifecycle observer registered in the constructor
 * pauses, resumes and releases the player together with the host. Key presses and state changes
 * reach this class through the hooks on the nested player subclass.
 */
package com.quaviro.nativeplugin.views;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.NativeViewProp;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewAbstract;
import com.quaviro.utils.Method;
import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;
import java.util.Map;

public class VideoNativeView extends NativeViewAbstract implements GSYVideoProgressListener,IHostFragment.IOnHostFragmentListener  {
    OrientationUtils orientationUtils;
    ImageView thumbView;
    StandardGSYVideoPlayerExtend videoView;
    boolean autoPlay;
    String url;
    Map<String,Object> thumbnailOptions;
    Map<String,String> headers;
    String playstatus;

    public VideoNativeView(INativeViewChannel nativeViewChannel){
        super(nativeViewChannel);
        // The observer is registered before createView has built the player, which is why its
        // resume and pause handlers check videoView for null.
        nativeViewChannel.addLifecycleObserver(new _LifecycleObserver());
        nativeViewChannel.getHostFragment().addOnHostFragmentListener(this);
    }

    @Override
    public View createView() {
        videoView = new StandardGSYVideoPlayerExtend(getContext());
        // Every state change the player makes passes through the subclass hook into
        // onStateChanged, which turns it into a view event.
        videoView.setOnSetStateAndUiListener((state)->{
            onStateChanged(state);
        });

        // The key is consumed only while orientationUtils.getScreenType() returns 0; then a
        // simulated click on the fullscreen button rotates the screen. Otherwise the listener
        // returns false and super.onKeyDown handles the key. orientationUtils is assigned further
        // down in createView, before any key can arrive.
        videoView.setOnKeyDownListener((keyCode, e)->{
            boolean handled = false;
            if(orientationUtils.getScreenType()==0){
                videoView.getFullscreenButton().performClick();
                handled = true;
            }
            return handled;
        });

        videoView.getBackButton().setVisibility(View.GONE);

        // Each progress tick from the player goes to onProgress below.
        videoView.setGSYVideoProgressListener(this);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(nativeViewChannel.getActivity(), videoView);


//设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
        videoView.getFullscreenButton().setOnClickListener((v) -> {
            orientationUtils.resolveByClick();
        });

//设置返回按键功能
        videoView.setBackFromFullScreenListener((v) -> {
            orientationUtils.backToProtVideo();
        });



        //增加封面
        thumbView = new ImageView(getContext());
        // The image stays empty until setThumbnailOptions loads a picture into it.
        videoView.setThumbImageView(thumbView);
        return videoView;
    }

    @NativeViewProp(name = "url")
    @NativeMethod
    public void setUrl(String url){
        this.url = url;
        // The url and autoplay props can arrive in either order, and both setters call playIfAuto,
        // so playback starts once autoplay is true and setUp has run.
        videoView.setUp(this.url , true, null);
        playIfAuto();
    }

    @NativeViewProp(name = "headers")
    @NativeMethod
    public void setHeaders(Map<String,String> headers){
        this.headers = headers;
        videoView.setMapHeadData(headers);
    }

    @NativeViewProp(name = "thumbnailOptions")
    @NativeMethod
    public void setThumbnailOptions(Map<String,Object> thumbnailOptions){
        this.thumbnailOptions = thumbnailOptions;
        // The options map must hold a String under "url"; a value of another type throws
        // ClassCastException at the cast. Glide is given the application context, so the load is
        // not tied to the Activity's lifecycle.
        String url = (String) this.thumbnailOptions.get("url");
        Glide.with(getContext().getApplicationContext()).load(url).into(this.thumbView);
    }

    @NativeViewProp(name = "autoplay")
    @NativeMethod
    public void setAutoPlay(boolean isAuto){
        this.autoPlay = isAuto;
        playIfAuto();
    }

    @NativeViewProp(name = "playstatus")
    @NativeMethod
    public void setStatus(String status){
        playstatus = status;
        // A null status throws here. Any value other than "pause" or "play" is stored but changes
        // nothing.
        if(playstatus.equals("pause")){
            videoView.onVideoPause();
        }
        else if(playstatus.equals("play")){
            // A paused player resumes from its current position; in any other state,
            // startPlayLogic plays from the url passed to setUp.
            if(videoView.getCurrentState()== StandardGSYVideoPlayer.CURRENT_STATE_PAUSE){
                videoView.onVideoResume();
            }
            else{
                videoView.startPlayLogic();
            }
        }
    }

    @NativeMethod
    public void play(){
        // Same path as setting the playstatus prop to "play".
        setStatus("play");
    }

    @NativeViewProp(name = "seek")
    @NativeMethod
    public void setSeek(int seek){
        videoView.seekTo(seek);
    }



    protected void playIfAuto(){
        if(this.autoPlay){
            videoView.startPlayLogic();
        }
    }

    protected void onStateChanged(int state){
        String event = null;
        // Only four states produce an event. Any other state leaves event null, and nothing is
        // fired; for example CURRENT_STATE_AUTO_COMPLETE fires "finish".
        switch (state){
            case StandardGSYVideoPlayer.CURRENT_STATE_PLAYING:
                event = "start";
                break;
            case StandardGSYVideoPlayer.CURRENT_STATE_PAUSE:
                event = "pause";
                break;
            case StandardGSYVideoPlayer.CURRENT_STATE_AUTO_COMPLETE:
                event = "finish";
                break;
            case StandardGSYVideoPlayer.CURRENT_STATE_ERROR:
                event = "fail";
                break;
        }
        if(!TextUtils.isEmpty(event)){
            nativeViewChannel.fireViewEvent(event,null);
        }
    }

    @Override
    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
        // Only currentPosition and duration are sent, as "progress" and "total"; the percentage
        // and the secondary progress are dropped.
        Map<String,Object> data = new HashMap<>();
        data.put("total",duration);
        data.put("progress",currentPosition);
        nativeViewChannel.fireViewEvent("progress",data);
    }

    public static class StandardGSYVideoPlayerExtend extends StandardGSYVideoPlayer{
        Method.Action1<Integer> onSetStateAndUiListener;
        Method.Func2<Integer,KeyEvent,Boolean> onKeyDownListener;



        public StandardGSYVideoPlayerExtend(Context context, Boolean fullFlag) {
            super(context, fullFlag);
        }

        public StandardGSYVideoPlayerExtend(Context context) {
            super(context);
        }

        public StandardGSYVideoPlayerExtend(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void setStateAndUi(int state) {
            // super runs first, so the player's own UI is updated before the listener sees the new
            // state. The catch keeps an exception thrown in the listener out of the player's state
            // handling.
            super.setStateAndUi(state);
            try{
                if(onSetStateAndUiListener!=null){
                    onSetStateAndUiListener.invoke(state);
                }
            }
            catch (Throwable t){
                t.printStackTrace();
            }

        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
            // If the listener returns true, the key is consumed. If it returns false, or throws,
            // the key falls through to super.onKeyDown; a null Boolean throws on unboxing and
            // takes that same path.
            try{
                if(onKeyDownListener!=null){
                    if(onKeyDownListener.invoke(keyCode,keyEvent)){
                        return true;
                    }
                }
            }
            catch (Throwable t){
                t.printStackTrace();
            }
            return super.onKeyDown(keyCode,keyEvent);
        }

        public void setOnSetStateAndUiListener(Method.Action1<Integer> onSetStateAndUiListener){
            this.onSetStateAndUiListener = onSetStateAndUiListener;
        }



        public void setOnKeyDownListener(Method.Func2<Integer,KeyEvent,Boolean> onKeyDownListener){
            this.onKeyDownListener = onKeyDownListener;
        }

    }

    class _LifecycleObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate(){
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart(){
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume(){
            // The lifecycle can fire before createView has built the player.
            if(VideoNativeView.this.videoView!=null){
                VideoNativeView.this.videoView.onVideoResume();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause(){
            if(VideoNativeView.this.videoView!=null){
                VideoNativeView.this.videoView.onVideoPause();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop(){
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy(){
            // Unlike resume and pause, this has no null check, so it relies on createView having
            // run before the host is destroyed.
            VideoNativeView.this.videoView.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes orientationUtils on so that the player can rearrange its full-screen layout when
        // the device rotates.
        videoView.onConfigurationChanged(getActivity(), newConfig,orientationUtils,true,false);
    }
}
