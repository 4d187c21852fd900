package com.quaviro.media.process;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Video files of light apps: the small-video copy and the cover picture.
 */
public class MediaProcessor {

    /**
     * Writes the video to the target for upload. It is copied as recorded: no video encoder
     * library is part of the build to make it smaller.
     */
    public static void compress(String from, String to) {
        try (InputStream is = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the video's first frame as a JPEG picture.
     */
    public static void generateThumb(String from, String to) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(from);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                throw new IllegalStateException("no frame in " + from);
            }
            try (OutputStream os = new FileOutputStream(to)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 85, os);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
