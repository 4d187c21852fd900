// Stand-in for the legacy WeChat SDK's WXAPIFactory. WeChat itself is not rebuilt: requests are
// accepted and logged (tag "WeChatStandIn"); a result comes back only in an intent that carries
// the extras "wx_resp_errcode" and "wx_resp_errstr".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {
    private static final String TAG = "WeChatStandIn";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req r = (SendMessageToWX.Req) req;
                    Log.i(TAG, "sendReq transaction=" + r.transaction + " scene=" + r.scene + " " + r.message);
                } else {
                    Log.i(TAG, "sendReq transaction=" + req.transaction);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_resp_errcode")) return false;
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("wx_resp_errcode", 0);
                resp.errStr = intent.getStringExtra("wx_resp_errstr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
