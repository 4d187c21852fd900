/*
 * Shows a camera preview on a SurfaceView and records it with audio to an MP4 file. createView
 * opens the camera with a preview size picked by getOptimalSize, and the surface callbacks attach,
 * restart or release it as the surface comes and goes. startRecord, stopRecord and cancelRecord
 * are native methods; stopRecord releases the MediaRecorder and stops the preview, and
 * cancelRecord then restarts it. Camera open failures are reported as an error view event with a
 * msg field.
 */
package com.quaviro.nativeplugin.views;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewAbstract;
import com.quaviro.sled.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摄像头录制
 */
public class RecordVideoNativeView extends NativeViewAbstract implements SurfaceHolder.Callback {
    protected SurfaceView surfaceView;
    protected Camera camera;
    protected SurfaceHolder surfaceHolder;
    protected MediaRecorder mediaRecorder;
    /**
     * Preview size chosen by openCamera, reused later as the recorded video size.
     */
    protected int cameraWidth = 640;
    protected int cameraHeight = 480;


    public RecordVideoNativeView(INativeViewChannel nativeViewChannel) {
        super(nativeViewChannel);
    }


    @Override
    public View createView() {
        surfaceView = new SurfaceView(getContext());
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        openCamera();
        return surfaceView;
    }

    protected void openCamera() {
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            //选择预览尺寸，优先选择接近640x480比例且高度接近480的尺寸
            Camera.Size size = getOptimalSize(parameters.getSupportedPreviewSizes(), 640, 480);
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            this.cameraWidth = size.width;
            this.cameraHeight = size.height;
            // Rotates only the on-screen preview by 90 degrees; recorded video is not affected by
            // this call.
            camera.setDisplayOrientation(90);
        } catch (Throwable throwable) {
            // Any failure, including a null size when no preview sizes are reported, is caught and
            // sent as an error event instead of thrown.
            throwable.printStackTrace();
            Map<String, Object> args = new HashMap<>();
            args.put("msg", "打开摄像头失败：" + throwable.getMessage());
            nativeViewChannel.fireViewEvent("error", args);
        }


    }

    /**
     * Example with target 640x480, ratio 1.333: from 1280x720, 640x480 and 320x240, 1280x720 is
     * skipped because its ratio 1.778 is 0.444 off, and 640x480 wins with height difference 0. On
     * a tie, the first size in the list is kept.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // 找到在容差范围内且高度接近的最佳长宽比（尺寸）。
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // 如果在指定的图像尺寸中找不到优化尺寸，请忽略请求的尺寸比率。
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder; //设置属性
        try {
            // After surfaceDestroyed has released the camera, or the first open failed, a new
            // surface reopens it here.
            if (camera == null) {
                openCamera();
            }
            if (camera == null) return;
            camera.setPreviewDisplay(holder); // 设置SurfaceView来显示相机内容.
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only with a non-null camera; a failed setPreviewDisplay is printed and the
        // preview still starts.
        camera.startPreview(); // 开始预览的实时内容
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) return;
        // The preview is stopped and restarted around a surface change; an active recording is not
        // stopped.
        camera.stopPreview();
        surfaceHolder = holder;
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) return;
        // Recording stops before release so the recorder no longer holds the camera.
        stopRecord();
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @NativeMethod
    protected void startRecord(Map param) throws IOException {
        String savePath = (String) param.get("savePath");
        // savePath must be in the parameter map; FileUtil.checkParentDir is called on the target
        // file before recording starts.
        FileUtil.checkParentDir(new File(savePath));
        startRecord(savePath);
    }

    protected void startRecord(String nativepath) throws IOException {
        mediaRecorder = new MediaRecorder();
        try {
            // Unlocking hands the camera to MediaRecorder; an unlock failure is printed and setup
            // continues.
            camera.unlock();
        } catch (Throwable ee) {
            ee.printStackTrace();
        }
        mediaRecorder.setCamera(camera);
        // Video bit rate of 700000 bits per second.
        mediaRecorder.setVideoEncodingBitRate(700000);
        // MediaRecorder requires sources first, then output format, then encoders, size and output
        // file, and only then prepare and start.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 视频编码
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Uses the preview size from openCamera, 640x480 unless another size was picked.
        mediaRecorder.setVideoSize(this.cameraWidth, this.cameraHeight);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // 音频编码
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 输出文件
        mediaRecorder.setOutputFile(nativepath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Throwable ex) {
            ex.printStackTrace();
            // A failed prepare or start releases the recorder before the error is rethrown to the
            // caller.
            stopRecord();
            throw ex;
        }
    }


    @NativeMethod
    protected void cancelRecord() {
        stopRecord();
        // stopRecord leaves the preview stopped, so it is restarted here to keep the view live.
        camera.startPreview();
    }


    @NativeMethod
    protected void stopRecord() {
        if (mediaRecorder != null) {
            try {
                // Stop errors are printed and not rethrown. The recorder is released and the
                // preview is stopped in either case.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.stop();
            } catch (Throwable exc) {
                exc.printStackTrace();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
        // Needs an open camera; runs even when no recording is active.
        camera.stopPreview();
    }


}
