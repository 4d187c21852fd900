/*
 * Fetches a URL with a blocking call on the shared OkHttp client and, for a 200 reply, streams the
 * body into a target file, reporting the outcome as a boolean.
 */
package com.quaviro.sled.file;

import android.text.TextUtils;

import com.quaviro.sled.httpclient.CMOkHttpClientFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadUtil {
    /**
     * Streams a URL body into the given file. Returns false for empty input, a 404 or a failed
     * transfer; other non-200 codes still return true.
     */
    public static boolean downloadImageFile(String url, File targetFile){
        // Returns before any request is built, so a null or empty url or a null file never touches
        // the network.
        if(TextUtils.isEmpty(url) || targetFile == null)
            return false;
        
        // Starts as true, so only the 404 branch and the catch block can turn the result false.
        boolean success = true;

        FileOutputStream fos = null;
        InputStream is = null;
        try { 
            Request request = new Request.Builder().url(url).get().build();
            // execute() blocks the calling thread, and a network failure throws into the catch
            // below, which returns false.
            Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(request).execute();
            int statusCode = response.code();
            if (statusCode == 200) {
                is = response.body().byteStream();
                response.body().contentLength();

                if (is != null) {
                    // The output file is opened only on the 200 path, so any other status code
                    // leaves targetFile unopened and unchanged.
                    fos = new FileOutputStream(targetFile);

                    int readLength = 0;
                    byte[] bytes = new byte[1024*500];
                    // Each pass writes only readLength bytes of the 500 KB buffer, so a last short
                    // chunk is not padded.
                    while((readLength = is.read(bytes)) != -1){
                        fos.write(bytes, 0, readLength);
                    }
                    fos.flush();
                }
            } else if (statusCode == 404){
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (fos != null) {
                try { 
                    fos.close(); 
                } catch (Exception e) {}
            }
            if (is != null) {
                try { 
                    is.close(); 
                } catch (Exception e) {}
            }
        }
        
        return success;
    }
}
