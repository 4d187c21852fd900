/*
 * Copies a local file into the external storage DCIM/Camera folder under a generated "IMG_" name,
 * then asks the gallery to index the copy and returns the new path.
 */
package com.quaviro.sled.file;

import android.os.Environment;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.io.FileUtil;

public class CMFileUtil {
    public static String saveFileToGallery(String filePath, int contentType) throws CustomException{
        boolean isSdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Fails with a CustomException carrying a string resource before any path is built, so
        // nothing is copied when external storage is not mounted.
        if (!isSdCardExist) {
            throw new CustomException(R.string.check_sdcard_environment);
        }
        String camerapath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/DCIM/Camera";
        String savePath = camerapath + "/IMG_" + AppInit.fileNameGenerator.generate(filePath);
        // Only contentType 2 gives ".mp4"; any other value, for example 0 or 1, gives ".jpeg".
        if(contentType == 2)
        	savePath += ".mp4";
        else
        	savePath += ".jpeg";
        
        FileUtil.copyFile(filePath, savePath);
        // The gallery update runs after copyFile returns, so it is given the finished copy.
        FileUtil.updateGallery(BaseApplication.Instance, savePath);
        
        return savePath;
    }
}
