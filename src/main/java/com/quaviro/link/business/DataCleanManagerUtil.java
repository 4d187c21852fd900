package com.quaviro.link.business;

import android.content.Context;

import java.io.File;

/**
 * Clears cache folders: the app's internal and external cache directories and any given
 * directory. The folders stay; their files and sub-folders are deleted.
 */
public class DataCleanManagerUtil {

    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        deleteFilesByDirectory(context.getExternalCacheDir());
    }

    public static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory())
            return;
        File[] files = directory.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                deleteFilesByDirectory(file);
            file.delete();
        }
    }
}
