/*
 * Builds URL-shaped cache keys for stored files and turns them into local file paths through
 * AppInit.fileNameGenerator under a given root directory.
 */
package com.quaviro.sled.file.storage;

import com.quaviro.sled.AppInit;

public class FileStorageSetup {
    public static String generateKey(String fileId) {
        return "http://fileStorage?origin=" + fileId;
    }

    public static String generateThumbnailKey(String fileId, int maxHeight, int maxWidth) {
        return "http://fileStorage?thumbnail=" + fileId + "(" + maxHeight + "x" + maxWidth + ")";
    }

    public static String makeFilePath(String rootPath, String fileId) {
        return rootPath + "/" + AppInit.fileNameGenerator.generate(generateKey(fileId));
    }

    public static String makeThumbnailFilePath(String rootPath, String fileId, int maxHeight, int maxWidth) {
        return rootPath + "/" + AppInit.fileNameGenerator.generate(generateThumbnailKey(fileId, maxHeight, maxWidth));
    }
}
