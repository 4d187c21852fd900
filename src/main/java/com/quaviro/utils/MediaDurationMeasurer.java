/*
 * Measures a media file's length by preparing a throwaway MediaPlayer synchronously on the calling
 * thread, reading its duration in milliseconds and then releasing it.
 */
package com.quaviro.utils;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaDurationMeasurer {
    public static int getDuration(String filePath) throws IOException {
        MediaPlayer durationMeasurer = new MediaPlayer();
        durationMeasurer.reset();
        durationMeasurer.setDataSource(filePath);
        durationMeasurer.prepare();
        int result = durationMeasurer.getDuration();
        durationMeasurer.release();
        return result;
    }
}
