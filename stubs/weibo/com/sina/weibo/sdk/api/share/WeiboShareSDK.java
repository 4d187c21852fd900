// Stand-in for the Weibo SDK's WeiboShareSDK. Weibo itself is not rebuilt: requests are accepted
// and logged (tag "WeiboStandIn"); a result comes back only in an intent that carries the extras
// "weibo_resp_errcode" and "weibo_resp_errmsg".
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    private static final String TAG = "WeiboStandIn";
    /** The API level the stand-in reports for the Weibo app (multi-message sharing). */
    private static final int SUPPORTED_API = 10351;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                Log.i(TAG, "registerApp " + appKey);
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return SUPPORTED_API;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra("weibo_resp_errcode")) return false;
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra("weibo_resp_errcode", 0);
                resp.errMsg = intent.getStringExtra("weibo_resp_errmsg");
                response.onResponse(resp);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                Log.i(TAG, "sendRequest appKey=" + appKey + " " + request);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                Log.i(TAG, "sendRequest appKey=" + appKey + " token=" + token + " " + request);
                return true;
            }
        };
    }
}
