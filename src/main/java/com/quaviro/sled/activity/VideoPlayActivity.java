/*
 * Plays a video full-screen and offers static helpers that cache and show video thumbnails. The
 * activity reads a FileModel from the launching intent. It waits for the first layout of its
 * container to size a looping video view at 4:3 of the container width, and forwards resume and
 * pause to that view once it exists. The thumbnail helpers map a video path to an MD5-named PNG in
 * the image directory and display it if it exists. Otherwise they generate it through MediaJNI on
 * a background thread and then display it.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.animate.AnimationUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.view.MyVideoView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public class VideoPlayActivity extends CMBaseActivity {

    protected MyVideoView videoView;
    protected ViewGroup videoContainer;
    protected FileModel fileModel;
    protected View tipView;
    /**
     * Shared by all thumbnail helpers, so the same video path always maps to the same file name.
     */
    protected static Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set, so it is available when the layout pass builds the video
        // view.
        fileModel = (FileModel) getIntent().getSerializableExtra("fileModel");

        setContentView(R.layout.video_play_activity);
    }

    @Override
    protected void initViews() {
        super.initViews();
        videoContainer = (ViewGroup)findViewById(R.id.video_container);
        tipView = findViewById(R.id.tip_view);
        tipView.setVisibility(View.INVISIBLE);
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the player is built only once, on the first layout pass, when
                // the container width is known.
                videoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Height is width/4*3 with integer division; for example, width 1080 gives 270*3 =
                // 810 and width 1001 gives 250*3 = 750.
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, videoContainer.getWidth()/4*3);

                videoView = new MyVideoView(getActivity());
                videoView.setIsRunLoop(true);
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                videoView.init(fileModel);
                videoContainer.addView(videoView, flp);
                videoView.play();
            }
        });
        // The tip stays invisible for 500 ms and is then shown with a 2000 ms animation.
        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtil.show(tipView, 2000, null);
            }
        }, 500);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Tapping outside the video finishes the activity, while tapping the video itself goes
        // through onBackPressed.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // videoView is null until the first layout pass, so lifecycle calls made before then are
        // skipped.
        if(videoView != null)
            videoView.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView != null)
            videoView.onActivityPause();
    }

    public static File getThumbFile(String videoFilePath){
        String thumbPath = DirectoryUtil.getImageDirectory() + "/" + fileNameGenerator.generate(videoFilePath)+".png";
        return new File(thumbPath);
    }
    public static File getThumbFile2(String videoFilePath){
        // The v2_ prefix keeps the size-keeping thumbnail apart from the default one for the same
        // video.
        String thumbPath = DirectoryUtil.getImageDirectory() + "/v2_" + fileNameGenerator.generate(videoFilePath)+".png";
        return new File(thumbPath);
    }

    public static void setVideoThumb(String videoFilePath, ImageView imageView, boolean keepSize){
        File videoFile = new File(videoFilePath);
        // No thumbnail is shown or generated when the video file is missing.
        if(!videoFile.exists())
            return;

        File thumbFile;
        if(keepSize)
            thumbFile = getThumbFile2(videoFilePath);
        else
            thumbFile = getThumbFile(videoFilePath);
        if(thumbFile.exists()) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(thumbFile.getAbsolutePath()), imageView, new EmptyImageLoadingListener(){
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    generateThumbAndDisplay(videoFilePath, thumbFile.getAbsolutePath(), imageView, keepSize);
                }
            });
        }
        else{
            generateThumbAndDisplay(videoFilePath, thumbFile.getAbsolutePath(), imageView, keepSize);
        }
    }

    public static void setVideoThumb(String videoFilePath, ImageView imageView){
        setVideoThumb(videoFilePath, imageView, false);
    }

    public static void setVideoThumb2(String videoFilePath, ImageView imageView){
        setVideoThumb(videoFilePath, imageView, true);
    }

    static protected void generateThumbAndDisplay(final String videoFilePath, final String thumbPath, final ImageView imageView, boolean keepSize){
        new Thread(){
            @Override
            public void run() {
                try {
                    if(keepSize)
                        MediaJNI.generateThumb2(videoFilePath, thumbPath);
                    else
                        MediaJNI.generateThumb(videoFilePath, thumbPath);
                    // Display is posted to the UI handler because generation runs on the worker
                    // thread; a thrown error skips the display and is only printed.
                    CMBaseApplication.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(thumbPath), imageView);
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Synchronous variant that generates on the calling thread and returns the thumbnail path for
     * the chosen mode.
     */
    public static String generateThumb(String videoFilePath, boolean keepSize){
        String thumbPath;
        if(keepSize){
            thumbPath = getThumbFile2(videoFilePath).getAbsolutePath();
            MediaJNI.generateThumb2(videoFilePath, thumbPath);
        }
        else{
            thumbPath = getThumbFile(videoFilePath).getAbsolutePath();
            MediaJNI.generateThumb(videoFilePath, thumbPath);
        }
        return thumbPath;
    }
}
