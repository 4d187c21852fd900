/*
 * Downloads the launch-screen image in the background. Each start runs a new thread that fetches
 * guide metadata, stores its start time, end time and image path in preferences, and saves the
 * image to a fixed file under external storage. The service stops itself only after metadata has
 * been returned.
 */
package com.quaviro.sled.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.quaviro.sled.http.GuideBusiness;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.http.ResponseContext;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.model.GuideImgModule;
import com.quaviro.sled.util.AppSharedPreferences;
import com.quaviro.utils.LogPrint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 启动页面加载图片的类
 */
public class GuideService extends Service {
/**
 * Each successful download overwrites the image at this fixed location.
 */
public static final String welImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/_wel.png";

@Nullable
@Override
public IBinder onBind(Intent intent) {
    return null;
}


@Override
public int onStartCommand(Intent intent, int flags, int startId) {
    // onStartCommand runs on the main thread, so the network work runs on a separate thread; each
    // start spawns its own thread writing to the same file.
    new Thread() {
        @Override
        public void run() {
            super.run();
            GuideBusiness businsess = new GuideBusiness();
            GuideImgModule guideObj = businsess.getGuide();
            if (guideObj != null) {
                AppSharedPreferences.setWelStartTime(guideObj.getStartTime());
                AppSharedPreferences.setWelEndTime(guideObj.getEndTime());
                AppSharedPreferences.setWelImgPath(guideObj.getImgPath());

                // The image is fetched from the path just stored in preferences.
                saveImage(guideObj.getImgPath());

                GuideService.this.stopSelf();
            }
        }
    }.start();

    return super.onStartCommand(intent, flags, startId);
}

private void saveImage(String url) {
    try {
        //检查本地缓存
        File welImgFile = new File(welImagePath);
        // The old file is deleted before the request, so a failed or non-2xx download leaves no
        // cached image rather than a stale one.
        if (welImgFile.exists()) {
            welImgFile.delete();
        }

        HttpRequest request = HttpRequestClient.createHttpClient();
        RequestContext requestContext = HttpRequestClient.createRequestContext();
        requestContext.setUrl(url);
        requestContext.setType(HttpRequest.HttpType.GET);
        ResponseContext responseCtx = request.request(requestContext);
        int statusCode = responseCtx.getStatusCode();
        if (statusCode < 200 || statusCode >= 300) {
            return;
        }
        InputStream stream = responseCtx.getData();

        //把返回的图片缓存在本地
        byte[] datas = InputStreamUtil.toBytes(stream);
        InputStream fileStream = new ByteArrayInputStream(datas);
        InputStreamUtil.saveToFile(fileStream, welImagePath);
        // length() reads the size from disk, so this logs the size of the file just written.
        LogPrint.debug("downloadFile Size:" + FileUtil.getFileSize(welImgFile.length()) + "  filePath:" + welImgFile.getPath());
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

@Override
public void onDestroy() {
    super.onDestroy();
}
}
