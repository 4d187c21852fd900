// Stand-in for the QQ open SDK's Tencent. QQ itself is not rebuilt: share requests are logged
// (tag "QQStandIn"); the result arrives through onActivityResultData, from the result code of the
// activity QQ would have returned from.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
    private static final String TAG = "QQStandIn";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareToQQ appId=" + appId + " " + describe(params));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareToQzone appId=" + appId + " " + describe(params));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) return false;
        if (resultCode == Activity.RESULT_OK) listener.onComplete(data == null ? null : data.getExtras());
        else if (resultCode == Activity.RESULT_CANCELED) listener.onCancel();
        else listener.onError(new UiError(resultCode, "share failed", null));
        return true;
    }

    private static String describe(Bundle params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) sb.append(key).append('=').append(params.get(key)).append(' ');
        return sb.toString().trim();
    }
}
