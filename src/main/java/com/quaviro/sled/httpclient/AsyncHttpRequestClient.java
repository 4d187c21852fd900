/*
 * Runs one HTTP GET or POST on a background thread, parses the reply as a JSONObject and reports
 * the outcome through an HttpRequestCallBack on the main thread. Configure callback, params, type
 * and timeout before execute, and pass the URL as the first execute argument. Callbacks arrive as
 * onStart, then onSuccess or onFailure, then onFinish. When timeouts are enabled, a delayed
 * main-looper message is scheduled in onPreExecute and removed when the background work ends. If
 * that message fires first, it reports a timeout, clears the callback and cancels the task, so no
 * second result is delivered.
 */
package com.quaviro.sled.httpclient;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.HttpRequest.HttpType;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class AsyncHttpRequestClient extends AsyncTask<String, Void, JSONObject>{
    private static final String TAG = "AsyncHttpRequestClient";
    /**
     * Entries under this key are never sent: both the GET query builder and the POST body builder
     * skip it.
     */
    public static String TIME_OF_START_REQUEST_KEY = "TIME_OF_START_REQUEST_KEY3141_5926_5358_9793238462643383";
    public static String REQUEST_TIME_OUT = "request_time_out";
    public static String REQUEST_DATA_ERROR = "request_data_error";
    public static String USER_CANCELLED_REQUEST = "user_cancelled_request";

    public interface HttpRequestCallBack {
        void onSuccess(String url, HashMap<String, String> params, JSONObject result);
        void onFailure(String url, HashMap<String, String> params, String failureInfo);
        void onStart(String url, HashMap<String, String> params);
        void onFinish(String url, HashMap<String, String> params);
    }
    public static class SimpleHttpRequestCallBack implements HttpRequestCallBack {
        public void onSuccess(String url, HashMap<String, String> params, JSONObject result) {};
        public void onFailure(String url, HashMap<String, String> params, String failureInfo) {};
        public void onStart(String url, HashMap<String, String> params) {};
        public void onFinish(String url, HashMap<String, String> params) {};
    }

    private HttpRequestCallBack callBack;
    private final boolean isDeug = true;
    private HashMap<String, String> mParams;
    private String mUrl;
    private boolean mIsTimeOutable = false;
    /**
     * Held in milliseconds despite the name: 3 * 20 * 1000 = 60000 ms, and setTimeOut(30) stores
     * 30000.
     */
    private int mTimeOutSecond = 3 * 20 * 1000; //默认60s超时
    private final int TIME_OUT_MSG = 101;
    private final int ON_START_MSG = 102;
    private HttpType mRequestType = HttpType.GET;
    private Object mTag = null;

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    /**
     * Bound to the main looper so the timeout and start notifications reach the callback on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT_MSG:
                    logger(UITools.getLocaleTextResource(R.string.request_time_out));
                    logger("mTimeOutSecond->" + mTimeOutSecond);
                    if (callBack != null) {
                        callBack.onFailure(mUrl, mParams, REQUEST_TIME_OUT);
                        callBack.onFinish(mUrl, mParams);
                        // Clearing the callback here, and again in dispose, stops the onCancelled
                        // triggered by cancel(true) from reporting a second failure and finish.
                        callBack = null;
                    }
                    dispose();
                    break;
                case ON_START_MSG:
                    if (callBack != null) {
                        callBack.onStart(mUrl, mParams);
                    }
                    break;
            }
        }
    };

    public AsyncHttpRequestClient setHttpRequestCallBack(HttpRequestCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void removeHttpRequestCallBack() {
        this.callBack = null;
    }

    public  AsyncHttpRequestClient setRequestParams(HashMap<String, String> params) {
        this.mParams = params;
        return this;
    }

    public void setRequestHttpType(HttpType requestType) {
        this.mRequestType = requestType;
    }

    public void setTimeOut(int second) {
        logger("setTimeOut:" + second);
        this.mTimeOutSecond = second * 1000;
    }

    public void setTimeOutable(boolean timeOutable) {
        this.mIsTimeOutable = timeOutable;
    }

    @Override
    protected void onPreExecute() {
        logger("onPreExecute");
        //开启超时检测
        if (mIsTimeOutable) {
            // Removes any earlier pending timeout so that at most one is queued.
            if (mHandler.hasMessages(TIME_OUT_MSG)) {
                mHandler.removeMessages(TIME_OUT_MSG);
            }
            mHandler.sendEmptyMessageDelayed(TIME_OUT_MSG, mTimeOutSecond);
        }
        // Posted rather than called directly, so onStart runs on a later pass of the main loop,
        // after onPreExecute has returned.
        mHandler.sendEmptyMessage(ON_START_MSG);
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        logger("doInBackground");
        logger("mIsTimeOutable:" + mIsTimeOutable);
        logger("mTimeOutSecond:" + mTimeOutSecond);
        // params[0] is read outside the try block, so execute must be given at least one argument.
        this.mUrl = params[0];
        String reqUrl = this.mUrl;
        JSONObject result = null;
        try {
            String data = null;
            if (mRequestType == HttpType.GET) {
                reqUrl = packGetUrl(this.mUrl, this.mParams);
                // For GET the params travel in the query string built by packGetUrl, and no body
                // is sent.
                data = HttpRequestClient.doRequestCore(reqUrl, HttpType.GET
                        , null, null);
            } else if (mRequestType == HttpType.POST) { //处理POST请求
                // For POST the URL is left as given and the params become a JSON body; null params
                // send a null body.
                JSONObject postParamsObject = null;
                if (mParams != null) {
                    postParamsObject = new JSONObject();
                    Set<String> keySets = mParams.keySet();
                    String key;
                    String value;
                    for (Iterator<String> it = keySets.iterator(); it.hasNext(); ) {
                        key = it.next();
                        if (key.equals(TIME_OF_START_REQUEST_KEY)) {
                            continue;
                        }
                        value = mParams.get(key);
                        postParamsObject.put(key, value);
                    }
                }
                data = HttpRequestClient.doRequestCore(reqUrl, HttpType.POST
                        , postParamsObject, null);

            }
            // A null reply, a network exception or a parse exception all leave result null, which
            // onPostExecute reports as REQUEST_DATA_ERROR.
            if (data != null) {
                result = new JSONObject(data);
            }
        } catch (Exception e) {
            LogPrint.error(e.toString());
        } finally {
            // Runs even on exceptions, so the timeout cannot fire after the request has returned.
            if (mHandler.hasMessages(TIME_OUT_MSG)) {
                mHandler.removeMessages(TIME_OUT_MSG);
            }
        }
        logger("---------------doInBackground---------------");
        logger("doInBackground:mUrl->" + this.mUrl);
        logger("reqUrl->" + reqUrl);
        logger("doInBackground:mParams->" + this.mParams);
        logger("HttpType->" + this.mRequestType.name());
        return result;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onPostExecute(JSONObject s) {
        logger("---------------onPostExecute---------------");
        logger("onPostExecute:" + s);
        // The two checks are complementary, so exactly one of onFailure or onSuccess runs,
        // followed by onFinish whenever a callback is still set.
        if (JSONObject.NULL.equals(s) || s == null) {
            if (this.callBack != null) {
                this.callBack.onFailure(mUrl, mParams, REQUEST_DATA_ERROR);
            }
        }
        if (!JSONObject.NULL.equals(s) && s != null) {
            if (this.callBack != null) {
                this.callBack.onSuccess(mUrl, mParams, s);
            }
        }
        if (this.callBack != null) {
            this.callBack.onFinish(mUrl, mParams);
        }
        super.onPostExecute(s);
    }

    @Override
    protected void onCancelled() {
        logger("onCancelled");
        super.onCancelled();
        if (this.callBack != null) {
            this.callBack.onFailure(mUrl, mParams, USER_CANCELLED_REQUEST);
            this.callBack.onFinish(mUrl, mParams);
        }
    }

    public void dispose() {
        // The callback is cleared before cancelling so that the resulting onCancelled stays
        // silent. A task that has already finished is left alone.
        removeHttpRequestCallBack();
        logger("dispose");
        if (this.getStatus() != AsyncTask.Status.FINISHED){
            logger("cancel");
            cancel(true);
        }
    }

    /**
     * Appends params as a query string, for example url "u" with {a: "x y"} gives "u?a=x+y".
     * Values are URL-encoded and keys are not. Order follows HashMap iteration.
     */
    public static String packGetUrl(String url, HashMap<String, String> param) {
        if (param == null || param.isEmpty()) {
            return url;
        }
        StringBuilder sbURL = new StringBuilder(url);
        boolean isFirst = true;

        for (Iterator<String> iterator = param.keySet().iterator();
             iterator.hasNext(); ) {
            String key = iterator.next();
            //跳过请求开始时间参数
            if (key.equals(TIME_OF_START_REQUEST_KEY)) {
                continue;
            }
            String content = URLEncoder.encode(param.get(key));

            if (isFirst) {
                isFirst = false;
                sbURL.append("?");
            }

            sbURL.append(key).append("=").append(content).append("&");

        }
        // isFirst is still true when every key was skipped, so the URL is then returned with no
        // '?' and nothing is trimmed; otherwise the trailing '&' is removed.
        if (!isFirst) {
            sbURL.deleteCharAt(sbURL.length() - 1);
        }
        return sbURL.toString();
    }

    public static String packUrl(String url) {
        return HttpRequestClient.packUrl(url);
    }

    private void logger(String msg) {
        if (isDeug) {
            LogPrint.debug(TAG, msg);
        }
    }

    public static interface OnBackgroundListener {
        void onPreExecute(String url, JSONObject extraData);
        void doInBackground(Object... params);
        void onPostExecute(String url, JSONObject d, JSONObject extraData);
    }

    /**
     * Starts the task at once on the application thread pool with no arguments. It fetches the URL
     * through HttpRequestClient.doRequest and hands the result, or null after an exception, to the
     * listener on the main thread. Listener doInBackground runs on the worker thread before the
     * request.
     */
    public static AsyncTask<Object, Object, JSONObject> runNetAsyncTask(
            final String url,
            final JSONObject extraData,
            final OnBackgroundListener listener) {
        AsyncTask<Object, Object, JSONObject> task = new AsyncTask<Object, Object, JSONObject>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LogPrint.debug(TAG, "runInBackground onPreExecute url:" + url);
                if(listener != null){
                    listener.onPreExecute(url, extraData);
                }
            }

            @Override
            protected JSONObject doInBackground(Object... params) {
                if(listener != null){
                    listener.doInBackground(params);
                }
                LogPrint.debug(TAG, "runInBackground doInBackground");
                JSONObject d = null;
                try {
                    d = HttpRequestClient.doRequest(url);
                    LogPrint.debug(TAG, "runInBackground d:" + d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return d;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                LogPrint.debug(TAG, "runInBackground onPostExecute");
                if(listener != null){
                    listener.onPostExecute(url, jsonObject, extraData);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        task.executeOnExecutor(BaseApplication.Instance.getThreadPool());
        return task;
    }

    /**
     * PENDING and RUNNING both count as running; null counts as not running.
     */
    public static boolean isAsyncTaskRunning(AsyncTask task) {
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }
}
