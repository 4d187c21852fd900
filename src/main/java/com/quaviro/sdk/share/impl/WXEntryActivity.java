/*
 * A WeChat SDK entry Activity that turns WeChat callbacks into calls on the WXShareImpl instance.
 * onCreate takes the app key from WXShareImpl.APP_ID or the wx_key manifest meta-data, creates the
 * IWXAPI and passes the launch intent to handleIntent; onNewIntent does the same for later
 * intents. Responses reach onResp, which hands them to WXShareImpl.setRep, while requests from
 * WeChat are ignored. The Activity closes itself 200 ms after each resume.
 */
package com.quaviro.sdk.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.quaviro.sdk.share.R;
import com.quaviro.sdk.share.util.ActivityUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String CORDOVA_SHARE_KEY_WX = "wx_key";

    private static final String TAG                  = "WXEntryActivity";

    private IWXAPI              api;
    private String              WX_APP_KEY           = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_wxentry);

        if (WXShareImpl.APP_ID != null) {
            WX_APP_KEY = WXShareImpl.APP_ID;
        } else {
            WX_APP_KEY = ActivityUtil.getMetaData(this, CORDOVA_SHARE_KEY_WX);
        }

        Log.i(TAG, "#onCreate WX_APP_KEY = " + WX_APP_KEY);

        // api is created here and used again in onNewIntent, so it must exist before the first
        // handleIntent call.
        api = WXAPIFactory.createWXAPI(this, WX_APP_KEY, false);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the launch
        // intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 延迟一段时间后finish掉此透明界面
        MyHandler handler = new MyHandler();
        handler.sendEmptyMessageDelayed(MyHandler.MSG_DISAPPER, 200);
    }

    @Override
    public void onResp(BaseResp resp) {

        // onResp does not finish the Activity; that is left to the delayed finish scheduled in
        // onResume. With no WXShareImpl instance, the response is only logged.
        WXShareImpl wx = WXShareImpl.getInstance();

        Log.i(TAG, "#onResp errCode = " + resp.errCode + " and errStr = " + resp.errStr + " and wx = " + wx);

        if (wx != null)
            wx.setRep(resp);
    }

    /**
     * A non-static inner class, so it can call finish on this Activity; it uses the looper of the
     * thread that creates it in onResume.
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
