package bingo.touch.newcore.plugins;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.extension.ProgressRequestBody;

/**
 * Calls of the unified file service (UFS) for light apps: JSON requests with the app's bearer
 * token, and uploads: the upload is signed first (POST &lt;server&gt;/file/upload/sign with the
 * file's name, size and storage; the answer holds "uploadId", the "url" to PUT the file to and the
 * "headers" to send with it), then the file is sent there.
 */
public class UFSHelper {
    public interface UFSCallback {
        void onSuccess(boolean success, String info);

        void onError(Exception ex);
    }

    public interface UploaderLister extends UFSCallback {
        void onSigned(JSONObject info);

        void onProgress(String url, long progress, long total);
    }

    static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    protected final Context context;
    protected final OkHttpClient client = new OkHttpClient();

    public UFSHelper(Context context) {
        this.context = context;
    }

    public void get(String url, String token, UFSCallback callback) {
        send(request(url, token).get().build(), callback);
    }

    public void post(String url, String token, JSONObject data, UFSCallback callback) {
        send(request(url, token).post(RequestBody.create(JSON_TYPE, data.toString())).build(), callback);
    }

    public void delete(String url, String token, JSONObject data, UFSCallback callback) {
        send(request(url, token).delete(RequestBody.create(JSON_TYPE, data.toString())).build(), callback);
    }

    /**
     * options: server, token, file (the local path), storage, contentType.
     */
    public void doUpload(JSONObject options, UploaderLister lister) throws JSONException {
        String server = options.getString("server");
        String token = options.getString("token");
        File file = new File(options.getString("file"));
        String contentType = options.optString("contentType", "application/octet-stream");
        JSONObject sign = new JSONObject();
        sign.put("fileName", file.getName());
        sign.put("size", file.length());
        if (options.has("storage")) sign.put("storage", options.getString("storage"));
        post(server + "/file/upload/sign", token, sign, new UFSCallback() {
            @Override
            public void onSuccess(boolean success, String info) {
                if (!success) {
                    lister.onSuccess(false, info);
                    return;
                }
                try {
                    JSONObject signed = new JSONObject(info);
                    lister.onSigned(signed);
                    String url = signed.getString("url");
                    Request.Builder put = new Request.Builder().url(url);
                    JSONObject headers = signed.optJSONObject("headers");
                    if (headers != null) {
                        for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                            String name = it.next();
                            put.header(name, headers.getString(name));
                        }
                    }
                    RequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse(contentType), file)) {
                        @Override
                        public void progress(long transferred, long total) {
                            lister.onProgress(url, transferred, total);
                        }
                    };
                    send(put.put(body).build(), lister);
                } catch (Exception e) {
                    lister.onError(e);
                }
            }

            @Override
            public void onError(Exception ex) {
                lister.onError(ex);
            }
        });
    }

    protected Request.Builder request(String url, String token) {
        return new Request.Builder().url(url).header("Authorization", "Bearer " + token);
    }

    /** Success for a 2xx answer; info is the answer's body. */
    protected void send(Request request, UFSCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                callback.onSuccess(response.isSuccessful(), body);
            }
        });
    }
}
