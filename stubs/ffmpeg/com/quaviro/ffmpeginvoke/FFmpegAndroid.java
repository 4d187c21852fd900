// Stand-in for the app's native FFmpeg library (libffmpeg-invoke, reached through
// com.quaviro.mynative.MediaJNI). No codec is rebuilt here: what Android itself can do is done
// (a video's thumbnail from MediaMetadataRetriever, AMR recordings joined frame by frame, a
// "compressed" video that is the original copied); decoding AMR and running ffmpeg command lines
// can't be done and fail (-1, no output file).
package com.quaviro.ffmpeginvoke;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FFmpegAndroid {
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();

    public int create() {
        return 0;
    }

    /** Copies the video unchanged: there is no encoder to make it smaller. */
    public int compress(String input, String output) {
        try {
            write(output, read(input));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Writes the first frame of the video as a PNG or JPEG image, as the output name says. */
    public int generateThumb(String input, String output) {
        return thumb(input, output, 0);
    }

    /** Writes the frame at one second (or the first) as a PNG or JPEG image, as the output name says. */
    public int generateThumb2(String input, String output) {
        return thumb(input, output, 1000000);
    }

    /** Joins two AMR recordings: the frames of the second follow those of the first. */
    public int concatAudio(String input1, String input2, String output) {
        try {
            byte[] a = read(input1), b = read(input2);
            if (!isAmr(a) || !isAmr(b)) return -1;
            byte[] out = Arrays.copyOf(a, a.length + b.length - AMR_HEADER.length);
            System.arraycopy(b, AMR_HEADER.length, out, a.length, b.length - AMR_HEADER.length);
            write(output, out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int amrToPcm(String input, String output) {
        return -1;
    }

    public int amrToWav(String input, String output) {
        return -1;
    }

    public int amrToOpus(String input, String output) {
        return -1;
    }

    public int run(String[] args) {
        return -1;
    }

    private int thumb(String input, String output, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(input);
            Bitmap frame = retriever.getFrameAtTime(timeUs);
            if (frame == null) frame = retriever.getFrameAtTime();
            if (frame == null) return -1;
            try (OutputStream os = new FileOutputStream(output)) {
                Bitmap.CompressFormat format = output.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                return frame.compress(format, 80, os) ? 0 : -1;
            }
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean isAmr(byte[] data) {
        return data.length >= AMR_HEADER.length && Arrays.equals(Arrays.copyOf(data, AMR_HEADER.length), AMR_HEADER);
    }

    private static byte[] read(String path) throws IOException {
        try (InputStream is = new FileInputStream(path)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }

    private static void write(String path, byte[] data) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream os = new FileOutputStream(path)) {
            os.write(data);
        }
    }
}
