package com.quaviro.mynative;

import com.quaviro.ffmpeginvoke.FFmpegAndroid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static wrapper over one shared FFmpegAndroid instance that is created once when the class loads.
 */
public class MediaJNI {
    static FFmpegAndroid ffmpegAndroid;

    static {
        // The instance must be created before any wrapper runs, so every call below assumes
        // create() has already succeeded.
        ffmpegAndroid = new FFmpegAndroid();
        ffmpegAndroid.create();
    }

    public static void compress(String input, String output) {
        ffmpegAndroid.compress(input, output);
    }

    public static void generateThumb(String input, String output) {
        ffmpegAndroid.generateThumb(input, output);
    }

    public static void concatAudio(String input1, String input2, String output) {
        ffmpegAndroid.concatAudio(input1, input2, output);
    }

    public static void amrToPcm(String input, String output){
        ffmpegAndroid.amrToPcm(input, output);
    }

    public static void amrToWav(String input, String output){
        ffmpegAndroid.amrToWav(input, output);
    }

    public static void amrToOpus(String input, String output){
        ffmpegAndroid.amrToOpus(input, output);
    }

    /**
     * Runs generateThumb2 twice in a row with the same input and output.
     */
    public static void generateThumb2(String input, String output) {
        ffmpegAndroid.generateThumb2(input, output);
        ffmpegAndroid.generateThumb2(input, output);
    }

    /**
     * Forwards raw ffmpeg arguments and prepends "ffmpeg" as the program name, so callers pass
     * only the options.
     */
    public static void ffmpegExec(String[] args){
        // Arrays.asList is fixed-size, so copy it before inserting the program name
        List<String> argsList = new ArrayList<>(Arrays.asList(args));
        argsList.add(0, "ffmpeg");
        ffmpegAndroid.run(argsList.toArray(new String[0]));
    }

}
