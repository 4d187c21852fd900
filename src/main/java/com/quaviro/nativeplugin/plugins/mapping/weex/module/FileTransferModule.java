/*
 * Exposes file download, upload and existence checks to Weex JavaScript. Each transfer runs as an
 * OkHttp call and reports back through JS callbacks. Downloads and uploads are tracked in two maps
 * keyed by the URL string the script passed. Progress from the client's interceptor and from the
 * upload request bodies is looked up by that same key, so it reaches a task's pCallback only while
 * the task's entry is in its map. Pause, resume and cancel find tasks by URL; resume reissues the
 * stored request builder with a Range header and appends to the saved file. Every transfer method
 * rebuilds the shared client with its own timeout before creating its call.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;

import com.quaviro.filetransfer.DownloadOptions;
import com.quaviro.filetransfer.DownloadSuccessInfo;
import com.quaviro.filetransfer.ErrorInfo;
import com.quaviro.filetransfer.ProgressInfo;
import com.quaviro.filetransfer.ProgressListener;
import com.quaviro.filetransfer.ProgressRequestBody;
import com.quaviro.filetransfer.ProgressResponseBody;
import com.quaviro.filetransfer.TaskInfo;
import com.quaviro.filetransfer.UploadOptions;
import com.quaviro.filetransfer.UploadSuccessInfo;
import com.quaviro.utils.Method;
import com.quaviro.utils.http.OkHttpClientFactory;
import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

public class FileTransferModule extends ModuleMappingBase {
    static final String TAG = "FileTransferModule";

    /**
     * Request code handed to the system together with the storage permission request.
     */
    static final int REQUEST_EXTERNAL_STORAGE = 1;
    static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Default in milliseconds (30 000), used for both the connect and read timeouts when options
     * carry no timeout.
     */
    static long DEFAULT_TIMEOUT = 30 * 1000l;

    /**
     * Holds the client built by the most recent transfer call. resumeDownload reuses it, so a
     * resumed download gets the timeout of whichever call ran last.
     */
    OkHttpClient client;
    /**
     * Tasks keyed by the URL exactly as passed to download. An entry leaves the map when a
     * response arrives, when a failure that is not a cancellation arrives, or on cancelDownload.
     * It stays while paused so resumeDownload can find it. The map is read from JS methods, OkHttp
     * callback threads and the progress listener.
     */
    Map<String, TaskInfo> downloadUrlTaskMap = new HashMap<>();
    /**
     * Same keying for uploads; upload refuses a URL that already has an entry here.
     */
    Map<String, TaskInfo> uploadUrlTaskMap = new HashMap<>();

    String APPLICATION_OCTET_STREAM = "application/octet-stream";

    /**
     * The interceptor replaces every response body with a ProgressResponseBody keyed on the
     * request URL string and reporting to downloadProgressListener. Reading that body, as writeAll
     * in download does, is what produces the progress events.
     */
    private OkHttpClient buildClient(long timeout) {
        return OkHttpClientFactory.getInstance()
                .createOkHttpClientBuilder()
                .addInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse
                            .newBuilder()
                            .body(new ProgressResponseBody(originalResponse.request().url().toString(),
                                    originalResponse, downloadProgressListener))
                            .build();
                })
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Returns true only when write permission is already granted. Otherwise it asks the system for
     * both storage permissions and returns false at once. The caller then reports a denial even if
     * the user grants access in the dialog, so the script must call again. Any exception also
     * yields false.
     */
    public boolean verifyStoragePermissions(Activity activity) {
        boolean isVerify = false;
        try {
            // 检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                isVerify = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVerify;
    }

    /**
     * Receives progress from ProgressResponseBody and ignores URLs with no download entry, such as
     * the name probe in getFileNameByUrl. invokeAndKeepAlive lets the same callback fire once per
     * progress event.
     */
    ProgressListener downloadProgressListener = new ProgressListener() {
        @Override
        public void onProcess(String url, long current, long total) {
            TaskInfo info = downloadUrlTaskMap.get(url);
            if (info != null) {
                Log.v(TAG, String.format("Downloading to %s: %d/%d", url, current, total));
                ProgressInfo result = new ProgressInfo(current, total);
                if (info.pCallback != null) {
                    info.pCallback.invokeAndKeepAlive(result);
                }
            }
        }
    };

    /**
     * Upload counterpart, fed by ProgressRequestBody and keyed by the upload URL.
     */
    ProgressListener uploadProgressListener = new ProgressListener() {
        @Override
        public void onProcess(String url, long current, long total) {
            TaskInfo info = uploadUrlTaskMap.get(url);
            if (info != null) {
                Log.v(TAG, String.format("Uploading from %s: %d/%d", url, current, total));
                ProgressInfo result = new ProgressInfo(current, total);
                if (info.pCallback != null) {
                    info.pCallback.invokeAndKeepAlive(result);
                }
            }
        }
    };

    /**
     * 判断文件是否存在
     */
    @JSMethod
    public void isFileExist(String url, DownloadOptions options,
                            JSCallback sCallback,
                            JSCallback eCallback) {
        if (TextUtils.isEmpty(url)) {
            eCallback.invoke(new ErrorInfo("Empty url."));
            return;
        }
        // The instance context must be an Activity, otherwise the cast throws ClassCastException.
        boolean isVerify = this.verifyStoragePermissions(Activity.class.cast(mWXSDKInstance.getContext()));
        if (!isVerify) {
            eCallback.invoke(new ErrorInfo("Permission deny"));
            return;
        }

        // Answers with a JSON string: code 0 with the absolute path when the file exists, 1 while
        // a download for this URL is still in the task map, and 2 otherwise. An empty file name
        // never matches a file, so it always ends in code 1 or 2.
        Method.Action1<String> onGetFileNameAction = new Method.Action1<String>() {
            @Override
            public void invoke(String fileName) throws Throwable {
                // 判断是否存在相同文件
                boolean isFileExist = isFileExistByUrl(url, options, fileName);
                if (isFileExist) {
                    File file = getFileSaveDirByUrl(options, fileName);
                    sCallback.invoke(new CallbackInfo(0, file.getAbsolutePath()).toJsonString());
                } else {
                    TaskInfo taskInfo = downloadUrlTaskMap.get(url);
                    if (taskInfo != null) {
                        sCallback.invoke(new CallbackInfo(1, "文件下载中").toJsonString());
                    } else {
                        sCallback.invoke(new CallbackInfo(2, "文件没有下载过").toJsonString());
                    }
                }
            }
        };

        // options must be non-null. Without a file name, the name is found by requesting the URL
        // and reading its headers, the same way download names the file. The answer then arrives
        // later on the main thread.
        String fileName = options.filename;
        if (TextUtils.isEmpty(fileName)) {
            this.getFileNameByUrlAsync(url, options, new Method.Action1<String>() {
                @Override
                public void invoke(String fileName) throws Throwable {
                    try {
                        onGetFileNameAction.invoke(fileName);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }, new Method.Action() {
                @Override
                public void invoke() throws Throwable {
                    eCallback.invoke(new ErrorInfo("The file name cannot be found, please download it again"));
                }
            });
        } else {
            try {
                onGetFileNameAction.invoke(fileName);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Returns false for an empty url or name without touching the file system.
     */
    private boolean isFileExistByUrl(String url, DownloadOptions options, String fileName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return false;
        }

        // 判断是否存在相同文件
        File file = this.getFileSaveDirByUrl(options, fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the same path download writes to: saveDir, or <external storage>/<package
     * name>/download when saveDir is empty, plus uniquePath as a subfolder. For example, an empty
     * saveDir, uniquePath "u1" and name "a.pdf" give .../<package name>/download/u1/a.pdf.
     */
    private File getFileSaveDirByUrl(DownloadOptions options, String fileName) {
        String sdpath =
                Environment.getExternalStorageDirectory() + "/" + mWXSDKInstance.getContext().getPackageName() + "/download";
        String saveDir;
        if (TextUtils.isEmpty(options.saveDir)) {
            saveDir = sdpath;
        } else {
            saveDir = options.saveDir;
        }

        if (!TextUtils.isEmpty(options.uniquePath)) {
            saveDir = saveDir + "/" + options.uniquePath;
        }

        return new File(saveDir, fileName);
    }

    /**
     * Runs the blocking getFileNameByUrl on the io scheduler and delivers the outcome on the
     * Android main thread. A name goes to successCallback and an error goes to failCallback.
     */
    private void getFileNameByUrlAsync(final String url, final DownloadOptions options, final Method.Action1<String> successCallback, final Method.Action failCallback) {
        Observable.create(new ObservableOnSubscribe<String>(){

            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                getFileNameByUrl(url, options, new Method.Action1<String>() {
                    @Override
                    public void invoke(String p) throws Throwable {
                        if (p != null) {
                            emitter.onNext(p);
                        } else {
                            emitter.onError(new RuntimeException());
                        }
                        emitter.onComplete();
                    }
                }, new Method.Action() {
                    @Override
                    public void invoke() throws Throwable {
                        // After onError the emitter ignores the following onComplete.
                        emitter.onError(new RuntimeException());
                        emitter.onComplete();
                    }
                });
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(String s) {
                if (successCallback != null) {
                    try {
                        successCallback.invoke(s);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (failCallback != null) {
                    try {
                        failCallback.invoke();
                    } catch (Throwable throwable1) {
                        throwable1.printStackTrace();
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the request synchronously on the calling thread only to read the response headers,
     * then cancels the call so the body is not downloaded. Headers, method and timeout come from
     * options as in download, and the shared client is rebuilt. An exception during the request
     * goes to failCallback; an exception thrown by successCallback is only printed.
     */
    private void getFileNameByUrl(String url, DownloadOptions options,
                                       Method.Action1<String> successCallback,
                                       Method.Action failCallback) {
        try {
            long timeout = DEFAULT_TIMEOUT;
            Request.Builder builder = new Request.Builder();
            builder.url(url);

            if (options.headers != null) {
                builder.headers(Headers.of(options.headers));
            }
            if (!TextUtils.isEmpty(options.method)) {
                builder.method(options.method, null);
            }
            if (options.timeout != null) {
                timeout = options.timeout;
            }

            client = buildClient(timeout);
            Call call = client.newCall(builder.build());
            Response response = call.execute();
            String fileName = this.resolveSuggestedFilename(response);
            if (!call.isCanceled()) {
                call.cancel();
            }

            try {
                successCallback.invoke(fileName);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                failCallback.invoke();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @JSMethod
    public void download(final String url, final DownloadOptions options,
                         final JSCallback pCallback,
                         final JSCallback sCallback,
                         final JSCallback eCallback) {
        // Permission is checked before the URL here, so an empty URL with permission missing
        // reports "Permission deny".
        boolean isVerify = this.verifyStoragePermissions(Activity.class.cast(mWXSDKInstance.getContext()));
        if (!isVerify) {
            eCallback.invoke(new ErrorInfo("Permission deny"));
            return;
        }
        if (TextUtils.isEmpty(url)) {
            eCallback.invoke(new ErrorInfo("Empty url."));
            return;
        }

        // Same save directory rule as getFileSaveDirByUrl.
        String sdpath =
                Environment.getExternalStorageDirectory() + "/" + mWXSDKInstance.getContext().getPackageName() + "/download";
        String saveDir;

        if (TextUtils.isEmpty(options.saveDir)) {
            saveDir = sdpath;
        } else {
            saveDir = options.saveDir;
        }

        if (!TextUtils.isEmpty(options.uniquePath)) {
            saveDir = saveDir + "/" + options.uniquePath;
        }

        long timeout = DEFAULT_TIMEOUT;
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        if (options.headers != null) {
            builder.headers(Headers.of(options.headers));
        }
        // OkHttp accepts a null body only for methods that do not require one, such as GET or
        // HEAD; for POST or PUT builder.method throws.
        if (!TextUtils.isEmpty(options.method)) {
            builder.method(options.method, null);
        }
        if (options.timeout != null) {
            timeout = options.timeout;
        }

        client = buildClient(timeout);
        Call call = client.newCall(builder.build());
        // The builder and callback are kept in the task so resumeDownload can add a Range header
        // and reissue the same request.
        TaskInfo info = new TaskInfo(builder, pCallback, sCallback, eCallback, call, null, null);
        String finalSaveDir = saveDir;
        info.callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Pausing and cancelling both cancel the call. Returning here keeps a paused task
                // in the map and avoids a second error after cancelDownload's "User canceled.".
                if (call.isCanceled()) {
                    return;
                }
                Log.e(TAG, String.format("Download failed for %s", url));
                eCallback.invoke(new ErrorInfo(e));
                downloadUrlTaskMap.remove(url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    eCallback.invoke(new ErrorInfo(response));
                } else {
                    // The name comes from options.filename, else from Content-Disposition or the
                    // last URL path segment. savePath is recorded so a later resume can measure
                    // how much was already written.
                    String filename = options.filename;
                    if (TextUtils.isEmpty(filename)) {
                        filename = resolveSuggestedFilename(response);
                    }
                    File file = new File(finalSaveDir, filename);
                    String savePath = file.getAbsolutePath();
                    info.savePath = savePath;
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }

                    BufferedSink sink;
                    FileOutputStream fileStream;
                    // After a resume the request carries a Range header, so the body holds only
                    // the remaining bytes and is appended. A first attempt truncates any existing
                    // file.
                    if (info.isResumed) {
                        fileStream = new FileOutputStream(file, true);
                    } else {
                        fileStream = new FileOutputStream(file, false);
                    }
                    sink = Okio.buffer(Okio.sink(fileStream));
                    // Copies the whole body into the file on this OkHttp thread; this read also
                    // drives progress events through the interceptor's body.
                    sink.writeAll(response.body().source());
                    sink.close();
                    if (sCallback != null) {
                        DownloadSuccessInfo info = new DownloadSuccessInfo(response, savePath);
                        sCallback.invoke(info);
                    }
                }
                // Reached for both successful and HTTP error responses, ending the task either
                // way.
                downloadUrlTaskMap.remove(url);
            }
        };
        // put replaces any earlier entry for the same URL.
        downloadUrlTaskMap.put(url, info);

        call.enqueue(info.callback);
    }

    @JSMethod
    public void pauseDownload(String url) {
        // The task stays in the map, and setting call to null marks it as paused, which is the
        // state resumeDownload checks for.
        TaskInfo task = downloadUrlTaskMap.get(url);
        if (task == null) {
            return;
        }
        if (task.call != null) {
            Log.i(TAG, "Cancel call for " + url);
            task.call.cancel();
        }
        task.call = null;
    }

    @JSMethod
    public void resumeDownload(String url) {
        TaskInfo task = downloadUrlTaskMap.get(url);
        // Only a paused task, one whose call is null, is resumed; a running task is left alone.
        if (task == null || task.call != null) {
            return;
        }
        if (task.savePath != null) {
            File file = new File(task.savePath);
            // The range starts at the bytes already on disk: a 1048576-byte file gives
            // "bytes=1048576-". header() replaces any Range left by an earlier resume.
            if (file.length() > 0) {
                String value = String.format(Locale.getDefault(), "bytes=%d-", file.length());
                task.requestBuilder.header("Range", value);
            }
        }

        // Uses the current shared client, which is not necessarily the one the download started
        // with.
        task.call = client.newCall(task.requestBuilder.build());
        task.isResumed = true;
        task.call.enqueue(task.callback);
    }

    @JSMethod
    public void cancelDownload(String url) {
        TaskInfo task = downloadUrlTaskMap.get(url);
        if (task == null) {
            return;
        }
        if (task.call != null) {
            task.call.cancel();
        }
        // The entry is removed before the error callback, and the cancelled call's onFailure
        // returns early, so "User canceled." is the only error reported.
        downloadUrlTaskMap.remove(url);
        if (task.eCallback != null) {
            task.eCallback.invoke(new ErrorInfo("User canceled."));
        }
    }

    @JSMethod
    public void upload(final String path, final String url, UploadOptions options,
                       JSCallback pCallback,
                       final JSCallback sCallback,
                       final JSCallback eCallback) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) {
            if (eCallback != null) {
                eCallback.invoke(new ErrorInfo("Invalid url or path."));
            }
            return;
        }

        // One upload per URL at a time. The entry is removed when a response or failure arrives,
        // or by cancelUpload.
        if (uploadUrlTaskMap.containsKey(url)) {
            if (eCallback != null) {
                eCallback.invoke(new ErrorInfo("Already uploading."));
            }
            return;
        }

        String filePath = path.replace("file://", "");
        File file = new File(filePath);

        // The default is POST with a multipart form. options may override method, timeout and
        // headers, and a null options object keeps all defaults.
        String method = "POST";
        Map<String, String> headers = null;
        long timeout = DEFAULT_TIMEOUT;

        if (options != null) {
            if (!TextUtils.isEmpty(options.method)) {
                method = options.method;
            }
            if (options.timeout != null) {
                timeout = options.timeout;
            }
            headers = options.headers;
        }

        String upperMethod = method.toUpperCase();
        client = buildClient(timeout);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        if (headers != null) {
            requestBuilder.headers(Headers.of(headers));
        }
        // The method is compared in upper case. POST sends a multipart form with one part named
        // "file", carrying the URL-encoded file name and a MIME type taken from the extension. PUT
        // sends the raw file as application/octet-stream. Any other method attaches no body, so
        // the builder's default request is sent.
        if (upperMethod.equals("POST")) {
            String fileName = "filename";
            try {
                fileName = URLEncoder.encode(file.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);
            String type = resolveMIMETypeFromPath(filePath);
            bodyBuilder.addFormDataPart("file", fileName,
                    new ProgressRequestBody(url, file, type, uploadProgressListener));
            requestBuilder.method(upperMethod, bodyBuilder.build());
        } else if (upperMethod.equals("PUT")) {
            requestBuilder.put(new ProgressRequestBody(url, file, APPLICATION_OCTET_STREAM, uploadProgressListener));
        }

        Call call = client.newCall(requestBuilder.build());
        // Only the progress callback and the call are stored; success and error go through the
        // enqueued callback below.
        TaskInfo info = new TaskInfo(pCallback, call);
        uploadUrlTaskMap.put(url, info);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs for cancelled calls as well, including those cancelled by cancelUpload or
                // onActivityDestroy.
                if (eCallback != null) {
                    eCallback.invoke(new ErrorInfo(e));
                }
                uploadUrlTaskMap.remove(url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    if (eCallback != null) {
                        eCallback.invoke(new ErrorInfo(response));
                    }
                } else {
                    if (sCallback != null) {
                        UploadSuccessInfo info = new UploadSuccessInfo(response);
                        sCallback.invoke(info);
                    }
                }
                uploadUrlTaskMap.remove(url);
            }
        });
    }

    @JSMethod
    public void cancelUpload(String url) {
        TaskInfo task = uploadUrlTaskMap.get(url);
        if (task == null) {
            return;
        }
        if (task.call != null) {
            task.call.cancel();
        }
        // Removing the entry lets the same URL be uploaded again at once.
        uploadUrlTaskMap.remove(url);
        if (task.eCallback != null) {
            task.eCallback.invoke(new ErrorInfo("User canceled."));
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Cancels every running call when the activity goes away, but the maps keep their entries.
        // Cancelled downloads report nothing, because their onFailure returns early.
        for (TaskInfo item : downloadUrlTaskMap.values()) {
            if (item.call != null) {
                item.call.cancel();
            }
        }
        for (TaskInfo item : uploadUrlTaskMap.values()) {
            if (item.call != null) {
                item.call.cancel();
            }
        }
    }

    /**
     * Derives a MIME type from the text after the last dot, so "/a/b.jpg" looks up "jpg". No dot,
     * a trailing dot as in "/a/b.", or an extension MimeTypeMap does not know all give
     * application/octet-stream.
     */
    private String resolveMIMETypeFromPath(String path) {
        if (path == null) {
            throw new NullPointerException("path == null");
        }

        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0 || lastDot >= path.length() - 1) {
            return APPLICATION_OCTET_STREAM;
        }

        String extension = path.substring(lastDot + 1);
        String mine = MimeTypeMap
                .getSingleton()
                .getMimeTypeFromExtension(extension);
        if (mine == null) {
            return APPLICATION_OCTET_STREAM;
        } else {
            return mine;
        }
    }

    /**
     * Picks a download name from the response. When Content-Disposition has a single quote, the
     * text after the last one is used, so filename*=UTF-8''a%20b.txt gives "a%20b.txt". Otherwise
     * the value after filename= up to the next ';' is trimmed and unquoted, so
     * filename="report.pdf" gives report.pdf. Without the header, the last URL path segment is
     * used.
     */
    private String resolveSuggestedFilename(Response response) {
        if (response == null) { return ""; }

        String fileName = "";
        String contentDisposition = response.header("Content-Disposition");
        if (!TextUtils.isEmpty(contentDisposition)) {
            int firstQuote = contentDisposition.lastIndexOf('\'');
            if (firstQuote != -1) {
                fileName = contentDisposition.substring(firstQuote + 1);
            } else {
                int nameIndex = contentDisposition.toLowerCase(Locale.ROOT).indexOf("filename=");
                if (nameIndex != -1) {
                    fileName = contentDisposition.substring(nameIndex + 9).split(";")[0].trim().replace("\"", "");
                }
            }
        } else {
            Request request = response.request();
            if (request != null) {
                List<String> segments = request.url().pathSegments();
                fileName = segments.get(segments.size() - 1);
            }
        }
        // The name is URL-decoded and reduced to its last path component, so "x%2F..%2Fy.txt"
        // becomes "y.txt". A name of "." or ".." yields "", as does a URL ending in "/".
        String name = new File(URLDecoder.decode(fileName)).getName();
        if (".".equals(name) || "..".equals(name)) {
            return "";
        }
        return name;
    }

    /**
     * Status object serialised for isFileExist; toJsonString returns null if building the JSON
     * fails.
     */
    private static class CallbackInfo {
        int code;
        String msg;

        public CallbackInfo(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String toJsonString() {
            String result = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", this.code);
                jsonObject.put("msg", this.msg);
                result = jsonObject.toString();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return result;
        }
    }
}
