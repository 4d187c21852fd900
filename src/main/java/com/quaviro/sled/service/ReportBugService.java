package com.quaviro.sled.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.quaviro.sled.db.BugSQLiteOpenHelper;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.util.XmlConfig;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.dom4j.Node;
import org.json.JSONObject;

/**
 * Sends the crash reports that the app's exception handler stored (BugSQLiteOpenHelper) to the
 * bug report address of the settings (Config/reportBugServiceUrl), one JSON row a request; a row
 * is deleted once the server took it. Without an address the reports stay stored.
 */
public class ReportBugService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread() {
            @Override
            public void run() {
                send();
                stopSelf();
            }
        }.start();
        return START_NOT_STICKY;
    }

    public static synchronized void send() {
        try {
            Node node = XmlConfig.getConfig().selectSingleNode("reportBugServiceUrl");
            String url = node == null ? null : node.getText().trim();
            if (TextUtils.isEmpty(url))
                return;
            List<HashMap<String, Object>> bugs = BugSQLiteOpenHelper.getData();
            if (bugs == null)
                return;
            for (HashMap<String, Object> bug : bugs) {
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(bug).toString()))
                        .build();
                try (Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(request).execute()) {
                    if (response.isSuccessful())
                        BugSQLiteOpenHelper.delete(String.valueOf(bug.get("id")));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
