package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.VideoView;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UriUtil;
import com.quaviro.sled.view.ProgressDialog;

import java.io.File;

/**
 * Records a short video with the camera app and shows it playing. Once a recording is there the
 * listener's onCompressBefore() is asked: true means the host calls compress() itself later (after
 * the user chose what to do), false that it is compressed at once. compress() writes the small
 * copy in the background and hands it to onCompressed(); the progress dialog is dismissed unless
 * that returns true.
 */
public class VideoRecordFragment extends CMBaseFragment {

    protected static final int REQUEST_VIDEO = 1002;
    protected static final int MAX_SECONDS = 10;

    public interface VideoRecordListener {
        boolean onCompressBefore();

        boolean onCompressed(File tmpFile, ProgressDialog dialog);
    }

    protected VideoView videoView;
    protected View recordView;
    protected File recordFile;
    protected VideoRecordListener listener;

    public void setListener(VideoRecordListener listener) {
        this.listener = listener;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getString("video") != null)
            recordFile = new File(savedInstanceState.getString("video"));
        return inflater.inflate(R.layout.video_record_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        videoView = findViewById(R.id.video_preview);
        recordView = findViewById(R.id.video_record);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecord();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (recordFile == null)
            startRecord();
        else
            play();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recordFile != null)
            outState.putString("video", recordFile.getAbsolutePath());
    }

    protected void startRecord() {
        stopRecord();
        recordFile = new File(DirectoryUtil.getTempDirectory(), "rec_" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.fromFile(recordFile));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_VIDEO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.no_camera_app, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO)
            return;
        if (resultCode != Activity.RESULT_OK || recordFile == null || recordFile.length() == 0) {
            // Cancelled, or the camera left no video.
            recordFile = null;
            finish();
            return;
        }
        play();
        if (listener == null || !listener.onCompressBefore())
            compress();
    }

    protected void play() {
        videoView.setVideoPath(recordFile.getAbsolutePath());
        videoView.start();
    }

    /**
     * Stops playing the recording.
     */
    public void stopRecord() {
        if (videoView != null && videoView.isPlaying())
            videoView.stopPlayback();
    }

    public void compress() {
        if (recordFile == null)
            return;
        stopRecord();
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(UITools.getLocaleTextResource(R.string.video_compressing));
        dialog.show();
        final File source = recordFile;
        final File target = new File(DirectoryUtil.getTempDirectory(), "cmp_" + System.currentTimeMillis() + ".mp4");
        new Thread() {
            @Override
            public void run() {
                boolean ok;
                try {
                    MediaJNI.compress(source.getAbsolutePath(), target.getAbsolutePath());
                    ok = target.length() > 0;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    ok = false;
                }
                final boolean done = ok;
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!done) {
                            dialog.error(UITools.getLocaleTextResource(R.string.video_compress_failed), null);
                            return;
                        }
                        source.delete();
                        recordFile = null;
                        if (listener == null || !listener.onCompressed(target, dialog))
                            dialog.dismiss();
                    }
                });
            }
        }.start();
    }
}
