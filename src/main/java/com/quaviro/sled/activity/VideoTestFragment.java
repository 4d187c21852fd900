/*
 * Builds a StandardGSYVideoPlayer in code, points it at a fixed mp4 in the DCIM/Camera folder of
 * external storage and starts playback at once. The player itself is returned as the fragment's
 * entire view.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;

public class VideoTestFragment extends CMBaseFragment {
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StandardGSYVideoPlayer videoPlayer = new StandardGSYVideoPlayer(getContext());
        File tmpvideoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/VID_20190119_184109.mp4");
        videoPlayer.setUp(tmpvideoFile.getAbsolutePath(), true, null);
        videoPlayer.startPlayLogic();
        return videoPlayer;
    }
}
