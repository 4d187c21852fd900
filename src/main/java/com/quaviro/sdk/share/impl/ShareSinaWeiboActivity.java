/*
 * A short-lived Activity that receives the result of a Weibo share and passes it to the
 * WeiboShareImpl instance. It builds the Weibo share API from WeiboShareImpl.APP_ID or, failing
 * that, the sina_key manifest meta-data. It then feeds the launch intent and any later intent to
 * handleWeiboResponse, which calls onResponse. It finishes after forwarding a response or 200 ms
 * after resuming, whichever comes first.
 */
package com.quaviro.sdk.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quaviro.sdk.share.R;
import com.quaviro.sdk.share.util.ActivityUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class ShareSinaWeiboActivity extends Activity implements IWeiboHandler.Response {

    public static final String CORDOVA_SHARE_KEY_WEIBO = "sina_key";

    private static final String TAG = "SinaWeibo";

    private String WEIBO_APP_KEY = null;

    private IWeiboShareAPI      mWeiboShareAPI         = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_sina_weibo);

        if (WeiboShareImpl.APP_ID != null) {
            WEIBO_APP_KEY = WeiboShareImpl.APP_ID;
        } else {
            WEIBO_APP_KEY = ActivityUtil.getMetaData(this, CORDOVA_SHARE_KEY_WEIBO);
        }

        // The API must exist before any handleWeiboResponse call, including the one in
        // onNewIntent, or that call throws on a null reference.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_KEY);

        mWeiboShareAPI.handleWeiboResponse(getIntent(), this); // 当前应用唤起微博分享后，返回当前应用
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 延迟一段时间后finish掉此透明界面
        MyHandler handler = new MyHandler();
        // Scheduled on every resume, so the Activity closes within about 200 ms even when no
        // response arrives.
        handler.sendEmptyMessageDelayed(MyHandler.MSG_DISAPPER, 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        Log.i(TAG, "#onResponse errCode = " + baseResp.errCode + " and errMsg = " + baseResp.errMsg);

        // With no WeiboShareImpl instance the response is only logged, but the Activity still
        // finishes.
        WeiboShareImpl weibo = WeiboShareImpl.getInstance();

        if (weibo != null)
            weibo.onResponse(baseResp);

        finish();
    }

    /**
     * A non-static inner class, so handleMessage can call this Activity's finish. Built without a
     * Looper argument, it uses the looper of the thread running onResume.
     */
    private class MyHandler extends Handler {
        public static final int MSG_DISAPPER = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 结束掉这个中转Activity
            if (msg.what == MSG_DISAPPER) {
                finish();
            }
        }
    }
}
