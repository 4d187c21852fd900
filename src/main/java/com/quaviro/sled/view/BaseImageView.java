/*
 * Hosts a LargeImageView with overlays for download progress, speed, an origin label and an error
 * message, all inflated in initialize. Callers drive it in order: beginDownload shows and resets
 * the progress and speed, setSpeed updates the speed from any thread, and endDownload hides them.
 * showError and hideError toggle the error layout. isLoadSuccess starts true and is only stored
 * for callers.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.UnitConverter;
import com.shizhefei.view.largeimage.LargeImageView;

public class BaseImageView extends FrameLayout {
    /**
     * Computed once when the class loads, as 75 in dip units, so CMBaseApplication.Instance must
     * already be set before this class is first touched.
     */
    public static final int IMAGE_SIZE = (int) UnitConverter.applyDimension(
            CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 75);

    protected LargeImageView photoView;
    protected CircleProgressBar progressBar;
    protected TextView speedView;
    protected TextView originView;
    protected View errorLayout;
    protected TextView errorMsgView;
    protected boolean isLoadSuccess;

    public BaseImageView(Context context){
        super(context);
        initialize();
    }

    public BaseImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        initialize();
    }

    protected void initialize(){
        isLoadSuccess = true;

        inflate(getContext(), R.layout.base_image_view, this);
        this.photoView = (LargeImageView)findViewById(R.id.image_view);

        this.progressBar = (CircleProgressBar)findViewById(R.id.progress_bar);
        this.speedView = (TextView)findViewById(R.id.speed_view);
        this.originView = (TextView)findViewById(R.id.origin_view);
        this.errorLayout = findViewById(R.id.error_layout);
        this.errorMsgView = (TextView)findViewById(R.id.error_msg_view);

        // INVISIBLE hides the error layout but keeps its space in the layout.
        errorLayout.setVisibility(View.INVISIBLE);

        initView();
    }

    /**
     * Hook for subclasses that runs during construction. Subclass fields with initializers are not
     * assigned yet when it runs.
     */
    protected void initView(){}


    public LargeImageView getPhotoView() {
        return photoView;
    }
    public CircleProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getOriginView(){
        return originView;
    }

    public View getErrorLayout() {
        return errorLayout;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean success) {
        this.isLoadSuccess = success;
    }

    public void showError(String errorMsg){
        errorLayout.setVisibility(View.VISIBLE);
        errorMsgView.setText(errorMsg);
    }
    public void hideError(){
        errorLayout.setVisibility(View.INVISIBLE);
    }

    public void beginDownload(){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        speedView.setVisibility(View.VISIBLE);
        // Clears any speed text left over from a previous download.
        speedView.setText(null);
    }
    public void endDownload(){
        progressBar.setVisibility(View.INVISIBLE);
        speedView.setVisibility(View.INVISIBLE);
    }

    // Resets the displayed speed to zero once no update arrives for a while
    protected Runnable zeroSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            setSpeedView(0);
        }
    };
    public void setSpeed(final long speed){
        // Cancels the pending reset so every update restarts the 500 ms timer.
        removeCallbacks(zeroSpeedRunnable);

        // The TextView is changed only on the main thread. Calls from other threads post the
        // update instead.
        if(Looper.getMainLooper() == Looper.myLooper()){
            setSpeedView(speed);
        }else{
            post(new Runnable() {
                @Override
                public void run() {
                    setSpeedView(speed);
                }
            });
        }

        // If no further update arrives within 500 ms, the speed drops to zero. Updates at 0 ms and
        // 300 ms that then stop show 0 at 800 ms.
        postDelayed(zeroSpeedRunnable, 500);
    }

    protected void setSpeedView(long speed){
        // The formatted size gets "/s" appended.
        speedView.setText(FileUtil.getFileSize(speed) + "/s");
    }
}
