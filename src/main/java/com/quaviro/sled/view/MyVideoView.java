/*
 * Wraps a lazily created GSY video player in a frame that shows a thumbnail and a play overlay
 * until playback starts. init stores a FileModel and sets the thumbnail, and a tap on the overlay
 * calls onClick, which switches between play and pause. play creates the player on first use and
 * asks for confirmation when a large file would play over mobile data. It then plays the local
 * file if one exists, or else a stream URL when the storage backend provides one, or else
 * downloads the file with a progress circle and plays again once the file exists. The player is
 * released when the activity pauses or the view leaves the window, and OnVideoViewListener hears
 * when the player's controls show or hide.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.file.HttpFileUnityUtil;
import com.quaviro.sled.file.StoreUnityUtil;
import com.quaviro.sled.file.storage.GetFileRequestBuilder;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.PercentProgressListener;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.extension.ImageLoaderExtraHelper;
import com.nostra13.universalimageloader.extension.ThumbObject;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;

import okhttp3.HttpUrl;

public class MyVideoView extends FrameLayout {

    protected LayoutInflater layoutInflater;
    /**
     * Null until the first play; checkVideoView creates it and keeps it for the life of the view.
     */
    protected StandardGSYVideoPlayer videoView;
    protected ImageView thumbView;
    protected ViewGroup videoContainerLayout;
    protected View playStatusView;
    /**
     * Circle that shows download percentage while playDownload runs; updateButtonStatus hides it
     * again.
     */
    protected CircleProcessView processView;
    protected View downloadView;
    protected FileModel fileModel;
    protected static Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    /**
     * When true, a finished video starts again instead of returning to the thumbnail.
     */
    protected boolean isRunLoop = false;
    /**
     * Decides whether playStatusView is shown whenever playback is not running; when false, a
     * finished video is not reset.
     */
    protected boolean hasPlayButton = true;
    protected OnVideoViewListener onVideoViewListener;
    /**
     * When non-null, release restores the music stream volume to this value.
     */
    protected Integer rollBackVolume;

    public MyVideoView(Context context) {
        super(context);
        initialize();
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Runs from every constructor. The inflated layout must contain every id looked up below, and
     * the player itself is not created here.
     */
    protected void initialize(){
        layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.my_video_view, this);
        thumbView               = (ImageView)findViewById(R.id.thumb_view);
        playStatusView          = findViewById(R.id.play_status_view);
        processView             = (CircleProcessView)findViewById(R.id.process_view);
        downloadView            = findViewById(R.id.download_view);
        videoContainerLayout    = (ViewGroup)findViewById(R.id.video_container_layout);
        // 0xffffffff is opaque white in ARGB.
        processView.setColor(0xffffffff);
        playStatusView.setVisibility(View.VISIBLE);
        // The player container stays hidden until playback begins, so the thumbnail remains
        // visible.
        videoContainerLayout.setVisibility(INVISIBLE);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                MyVideoView.this.onClick();
            }
        };
        playStatusView.setOnClickListener(clickListener);
    }

    public void init(String filePath){
        FileModel fileModel = FileModel.loadFile(new File(filePath));
        init(fileModel);
    }

    public void init(FileModel fileModel){
        // A null model is ignored and the previous model, if any, is kept.
        if(fileModel == null)
            return;
        this.fileModel = fileModel;
        updateButtonStatus();
        setThumb();
    }

    /**
     * Read only when playback starts, so a change made through setMute applies from the next play.
     */
    protected boolean isMute                 = false;

    /**
     * With no player yet, or a player in any state other than playing, a tap starts playback; only
     * a playing video is paused.
     */
    public void onClick(){
        if(fileModel == null)
            return;
        if(videoView == null){
            play();
            return;
        }

        if(videoView.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING){
            pause();
            return;
        }
          play();
    }

    protected void checkVideoView(){
        if(videoView == null){
            // Anonymous subclass so that completion, control toggling and state changes can be
            // routed back to this view.
            videoView = new StandardGSYVideoPlayer(getContext()){
                @Override
                public void onAutoCompletion() {
                    super.onAutoCompletion();
                    mStartButton.setVisibility(INVISIBLE);
                    setTextAndProgress(getDuration());//播放完了显示10:10，加上这个恢复成正常的(00:00）
                    // On completion, looping restarts playback; otherwise, with a play button,
                    // reset returns to the thumbnail. With neither, the player stays on its last
                    // frame.
                    if(MyVideoView.this.isRunLoop){
                        MyVideoView.this.play();
                    }
                    else if(MyVideoView.this.hasPlayButton){
                        MyVideoView.this.reset();
                    }
                }

                @Override
                protected void onClickUiToggle(){
                    // The listener is told before super flips the controls, so a visible bottom
                    // bar here means the controls are about to hide.
                    if(mBottomContainer != null && onVideoViewListener != null) {
                        if (mBottomContainer.getVisibility() == VISIBLE) {
                            onVideoViewListener.onHideController(MyVideoView.this);
                        }
                        else {
                            onVideoViewListener.onShowController(MyVideoView.this);
                        }
                    }

                    super.onClickUiToggle();
                }

                @Override
                protected void hideAllWidget(){
                    super.hideAllWidget();
                    if(onVideoViewListener != null)
                        onVideoViewListener.onHideController(MyVideoView.this);
                }

                @Override
                protected void changeUiToNormal(){
                    super.changeUiToNormal();
                    // The player's own start button stays hidden because playStatusView acts as
                    // the play button.
                    setViewShowState(mStartButton, INVISIBLE);
                }

                @Override
                protected void setStateAndUi(int state) {
                    super.setStateAndUi(state);
                    // Entering state 1 hides the overlay so that it does not cover the video.
                    if(state == 1){
                        playStatusView.setVisibility(INVISIBLE);
                    }
                }
            };

            videoView.getBackButton().setVisibility(INVISIBLE);
            videoView.getFullscreenButton().setVisibility(INVISIBLE);

            // The player fills the container, which play makes visible.
            videoContainerLayout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            videoViewCreated();
        }
    }

    /**
     * Hook for subclasses, called once right after the player is added; it does nothing here.
     */
    protected void videoViewCreated(){

    }

    protected void setThumb(){
        setThumb(thumbView);
    }

    protected void setThumb(ImageView thumbView){
        String thumbUrl = fileModel.getThumbPath();
        // With no thumbnail path, the background is cleared, and only for located type 1 does
        // VideoPlayActivity derive a thumbnail from the file path. A path is instead loaded by the
        // image loader with a ThumbObject attached for the downloader.
        if(TextUtils.isEmpty(thumbUrl)){
            thumbView.setBackgroundDrawable(null);
            if(fileModel.getLocatedType() == 1){
                VideoPlayActivity.setVideoThumb2(fileModel.getFilePath(), thumbView);
            }
            return;
        }
        DisplayImageOptions imageOptions = ImageLoaderExtraHelper.createDisplayImageOption(null);
        imageOptions.setExtraForDownloader(new ThumbObject(0, 140));
        BGImageLoader.getInstance().displayImage(thumbUrl, thumbView, imageOptions);
    }

    protected void updateButtonStatus(){
        processView.setVisibility(INVISIBLE);
        downloadView.setVisibility(INVISIBLE);
        if(hasPlayButton)
            playStatusView.setVisibility(VISIBLE);
    }

    public void play(){
        checkVideoView();

        // Wrapped in an action so that it can run at once or later from the confirmation dialog.
        final Method.Action action = new Method.Action() {
            @Override
            public void invoke() {
                GSYVideoManager.instance().setNeedMute(isMute);
                playStatusView.setVisibility(INVISIBLE);
                videoContainerLayout.setVisibility(VISIBLE);

                // The local copy wins whenever it exists, even when a stream URL is available.
                boolean isExistsLocalFile = fileModel.getFile() != null && fileModel.getFile().exists();
                String playOnlineUrl = null;
                // The backend is chosen from the disk id, name and size. Only store and HTTP
                // backends yield a stream URL, and for HTTP the disk id itself is the URL.
                FileUnityUtil fileUnityUtil = FileUnityUtil.create(getContext(), fileModel.getDiskId(), fileModel.getFilename(), fileModel.getFileSize());
                if(fileUnityUtil instanceof StoreUnityUtil || fileUnityUtil instanceof HttpFileUnityUtil){
                    playOnlineUrl = fileModel.getDiskId();
                    if(fileUnityUtil instanceof StoreUnityUtil) {
                        try {
                            StoreUnityUtil storeUnityUtil = (StoreUnityUtil) fileUnityUtil;
                            GetFileRequestBuilder requestBuilder = new GetFileRequestBuilder();
                            requestBuilder.setFileId(storeUnityUtil.getFileId());
                            HttpUrl.Builder url = requestBuilder.build().url().newBuilder();
                            // A store backend gets a file request URL carrying the access token as
                            // a query parameter. If building it throws, playOnlineUrl keeps the
                            // disk id assigned above.
                            url.addQueryParameter("access_token", SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token);
                            playOnlineUrl = url.toString();
                        }
                        catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                }
                if(isExistsLocalFile){
                    playDownload();
                }
                else if(!TextUtils.isEmpty(playOnlineUrl)) {
                    playOnline(playOnlineUrl);
                }
                else{
                    // With no local file and no stream URL, playDownload fetches the file first.
                    playDownload();
                }
            }
        };

        // 100 * 1024 * 1024 = 104,857,600 bytes. A larger file on a mobile connection needs
        // confirmation, while Wi-Fi or a smaller file plays at once.
        long checkSize = 100 * 1024 * 1024;
        if(NetworkUtil.getNetworkState(getContext()) == NetworkUtil.NetworkState.MOBILE && fileModel.getFileSize() > checkSize){
            CommonDialog2.Builder builder = new CommonDialog2.Builder(getContext());
            builder.setTitle(UITools.getString(R.string.reminder));
            builder.setMessage(UITools.getString(R.string.currently_in_non_wifi_environment_continued_playing));
            builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View view, int which) {
                    // Every button other than the positive one dismisses the dialog without
                    // playing.
                    if(which != DialogInterface.BUTTON_POSITIVE){
                        dialog.dismiss();
                        return;
                    }
                    action.invoke();
                }
            });
            builder.setPositiveButton(R.string.ok);
            builder.setNegativeButton(R.string.cancel);
            builder.create().show();
            return;
        }
        action.invoke();
    }

    /**
     * When run, calls release on a fresh background thread; playDownload cancels it if it has been
     * posted to this view.
     */
    protected Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    release();
                }
            }.start();
        }
    };

    /**
     * Needs videoView to exist, which play guarantees by calling checkVideoView first.
     */
    public void playDownload(){
        final File videoFile = fileModel.getFile();
        removeCallbacks(releaseRunnable);
        if(!videoFile.exists()){
            // The download runs off the main thread, and every view update is posted back to the
            // main thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        super.run();
                        MyVideoView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                processView.setVisibility(VISIBLE);
                                playStatusView.setVisibility(INVISIBLE);
                            }
                        });

                        FileUnityUtil fileUnityUtil = FileUnityUtil.create(getContext(), fileModel.getDiskId(), fileModel.getFilename(), fileModel.getFileSize());
                        // The download targets the model's own file path, so the next play finds
                        // that file and plays it locally.
                        fileUnityUtil.downloadFile(fileModel.getFile().getAbsolutePath(), new PercentProgressListener() {
                            @Override
                            public void onPercentProgress(final int percent) {
                                MyVideoView.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processView.setVisibility(VISIBLE);
                                        processView.setProcess(percent);
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                MyVideoView.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processView.setVisibility(INVISIBLE);
                                        updateButtonStatus();
                                        // play is called again only if the file now exists, so a
                                        // download that ends without a file does not restart
                                        // itself.
                                        if(videoFile.exists()){
                                            play();
                                        }
                                    }
                                });
                            }
                        });
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();
            return;
        }
        videoView.setUp(videoFile.getAbsolutePath(), true, null);
        videoView.startPlayLogic();
    }

    /**
     * Like playDownload, this expects checkVideoView to have run already.
     */
    public void playOnline(String playOnlineUrl){
        videoView.setUp(playOnlineUrl, true, null);
        videoView.startPlayLogic();
    }

    /**
     * Only the overlay is restored; playback does not resume on its own.
     */
    public void onActivityResume(){
        if(hasPlayButton){
            playStatusView.setVisibility(VISIBLE);
        }
    }

    public void onActivityPause(){
        release();
    }

    /**
     * The player object is kept after release, so a later play reuses it.
     */
    public void release(){
        if(videoView != null){
            videoView.release();
        }

        if(rollBackVolume != null){
            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, rollBackVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Unlike reset, the container stays visible, so the paused frame remains on screen.
     */
    public void pause(){
        if(videoView != null) {
            videoView.onVideoPause();
        }
        if(hasPlayButton) {
            playStatusView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the container so the thumbnail shows again, and reports the controls as shown.
     */
    public void reset(){
        if(videoView != null){
            videoView.release();
        }
        if(hasPlayButton) {
            playStatusView.setVisibility(VISIBLE);
        }
        videoContainerLayout.setVisibility(INVISIBLE);
        if(onVideoViewListener != null)
            onVideoViewListener.onShowController(this);
    }

    public boolean isPlaying(){
        if(videoView == null)
            return false;
        return videoView.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING;
    }

    public boolean isRunLoop() {
        return isRunLoop;
    }

    public void setIsRunLoop(boolean isRunLoop) {
        this.isRunLoop = isRunLoop;
    }

    public boolean isHasPlayButton() {
        return hasPlayButton;
    }

    public void setHasPlayButton(boolean hasPlayButton) {
        this.hasPlayButton = hasPlayButton;
        // Applies at once and is also consulted on completion, pause, reset and resume.
        playStatusView.setVisibility(hasPlayButton ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the player, so detached views keep no playback running.
        release();
    }

    public void setMute(boolean isMute){
        this.isMute = isMute;
    }

    public FileModel getFileModel() {
        return fileModel;
    }

    public void setOnVideoViewListener(OnVideoViewListener onVideoViewListener) {
        this.onVideoViewListener = onVideoViewListener;
    }

    public interface OnVideoViewListener{
         void onHideController(MyVideoView videoView);
         void onShowController(MyVideoView videoView);
    }
}
