/*
 * Reads and writes files under the external storage directory. getDefaultPath builds the path of a
 * ShareDemo folder. saveBitmap encodes a bitmap as PNG through bitmap2Bytes and writes it into
 * that folder, and getFileByteArrData loads a whole file into a byte array. I/O exceptions are
 * printed and swallowed instead of being passed to the caller.
 */
package com.quaviro.sdk.share.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.quaviro.sdk.share.R;
import com.quaviro.sled.util.UITools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {


    /**
     * 获取默认的本地路径
     */
    public static String getDefaultPath() {
        // The returned path ends with a separator, so callers can append a file name directly.
        String sdcardSTR = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdcardSTR + File.separator + "ShareDemo" + File.separator;
    }


    /** 获取文件字节流 */
    public static byte[] getFileByteArrData(String filePath) {
        byte[] AL = null;
        File file = new File(filePath);
        // A missing file yields null. A read failure before toByteArray runs also leaves the
        // result null.
        if (!file.exists()) return AL;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Copies in 1024-byte chunks until read returns -1 at the end of the file.
            while ((count = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            AL = baos.toByteArray();
            baos.flush();
            baos.close();
            bis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return AL;
    }

    /**
     * 保存bitmap到本地
     * <br/>默认保存至目录/sdcard/ShareDemo下
     */
    public static void saveBitmap(Bitmap bm, String fileName) {
        if (null == bm) try {
            throw new Exception("the bitmap maybe null");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            String path = getDefaultPath();
            File file = new File(path);
            File bmFile = new File(file, fileName);

            // The folder is created before the file so that createNewFile has a directory to write
            // into.
            if (!file.exists()) file.mkdirs();
            if (!bmFile.exists()) {
                bmFile.createNewFile();
                System.out.println(UITools.getLocaleTextResource(R.string.absoult_path_to_file)+bmFile.getAbsolutePath());
            }

            // FileOutputStream truncates an existing file, so a file with the same name is
            // overwritten.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(bmFile));
            byte[] bmData = bitmap2Bytes(bm);
            bos.write(bmData, 0, bmData.length);
            // The bitmap is recycled once its bytes are encoded, so the caller must not draw or
            // reuse it after this call.
            bm.recycle();
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value of 100.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

}
