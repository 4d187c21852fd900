package com.quaviro.filetransfer;

import com.taobao.weex.bridge.JSCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

/**
 * One running transfer of a page: its request (kept to resume a download with a range), its call,
 * its answer handler, the page's progress, success and error callbacks, where the file goes, and
 * whether it was resumed (then the file is appended to).
 */
public class TaskInfo {
    public Request.Builder requestBuilder;
    public JSCallback pCallback;
    public JSCallback sCallback;
    public JSCallback eCallback;
    public Call call;
    public Callback callback;
    public String savePath;
    public boolean isResumed;

    public TaskInfo(Request.Builder requestBuilder, JSCallback pCallback, JSCallback sCallback, JSCallback eCallback,
                    Call call, Callback callback, String savePath) {
        this.requestBuilder = requestBuilder;
        this.pCallback = pCallback;
        this.sCallback = sCallback;
        this.eCallback = eCallback;
        this.call = call;
        this.callback = callback;
        this.savePath = savePath;
    }

    public TaskInfo(JSCallback pCallback, Call call) {
        this.pCallback = pCallback;
        this.call = call;
    }
}
