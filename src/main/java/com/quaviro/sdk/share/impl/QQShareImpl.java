/*
 * Shares to QQ through the Tencent open SDK: each share method fills a Bundle of QQ share
 * parameters and hands it to doShareToQQ, which posts the shareToQQ call to the main thread. The
 * constructor must run first, because it sets the static APP_ID, APP_NAME and mTencent that every
 * share reads. Since these fields are static, the most recently built instance decides the client
 * and app name for all instances. Results reach qqShareListener, either directly from the SDK or
 * via onActivityResult, and are relayed to the Share.Callback given to setCallback.
 */
package com.quaviro.sdk.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quaviro.sdk.share.IBShare;
import com.quaviro.sdk.share.R;
import com.quaviro.sdk.share.Share;
import com.quaviro.sdk.share.util.ActivityUtil;
import com.quaviro.sled.util.UITools;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareImpl implements IBShare {

    private static final String                TAG                    = "QQShare";

    public static final String                 CORDOVA_SHARE_KEY_QQ   = "qq_key";

    private Activity                           mActivity;
    /**
     * Public and static, so other code can read the id last resolved here; a null appId falls back
     * to the manifest meta-data entry under qq_key.
     */
    public static String                       APP_ID                 = null;
    private static String                      APP_NAME               = null;

    // QQ分享回调
    private Share.Callback                     mCallback;

    /**
     * Set to 1 by shareText and to 2 by shareMusic; only shareMusic reads it back, as its
     * req_type.
     */
    private int                                shareType              = 1;

    /**
     * Sent as cflag by the image, text and web page shares; it stays 0x00 in this class, while
     * shareMusic sends 2 instead.
     */
    private int                                mExtarFlag             = 0x00;

    public static Tencent                      mTencent;

    public QQShareImpl(Activity activity, String appId, int scene) {
        mActivity = activity;

        if (appId == null) {
            APP_ID = ActivityUtil.getMetaData(activity, CORDOVA_SHARE_KEY_QQ);
        } else
            APP_ID = appId;

        // Reassigning this static field replaces the client for every QQShareImpl, not just this
        // one.
        mTencent = Tencent.createInstance(APP_ID, activity);

        APP_NAME = ActivityUtil.getApplicationName(mActivity);

    }

    @Override
    public void shareText(String message, String target) {
        // Text goes through the image path: target becomes the summary and the photo is null, so
        // both targetUrl and imageUrl are null.
        shareType = 1;

        shareImage(message, target, null);
    }

    @Override
    public void shareImage(String title, String desc, String photo) {
        final Bundle params = new Bundle();
        // shareWebPage sends the same req_type 1; the two differ only in which argument becomes
        // targetUrl.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        // The image itself is used as the target link.
        params.putString("targetUrl", photo);
        params.putString("imageUrl", photo);
        params.putString("appName", APP_NAME);
        params.putInt("cflag", mExtarFlag);
        doShareToQQ(params);
    }

    @Override
    public void shareVoice(String title, String desc, String imageUri, String voiceUri, String targetUri) {
        // A voice share is sent exactly as a music share, with voiceUri in the audio_url slot.
        shareMusic(title, desc, imageUri, voiceUri, targetUri);
    }

    @Override
    public void shareMusic(String title, String desc, String imageUri, String musicUri, String targetUri) {
        shareType = 2;
        final Bundle params = new Bundle();
        params.putInt("req_type", shareType);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", targetUri);
        params.putString("imageUrl", imageUri);
        params.putString("audio_url", musicUri);
        // Unlike the other shares, appName here is a localized string resource rather than
        // APP_NAME, and cflag is fixed at 2 instead of mExtarFlag.
        params.putString("appName", UITools.getLocaleTextResource(R.string.return_sharedemo));
        params.putInt("cflag", 2);
        doShareToQQ(params);
    }

    @Override
    public void shareVideo(String title, String desc, String imageUri, String videoUri, String targetUri) {
        // A video share becomes a web page share whose targetUrl is videoUri; targetUri is
        // dropped.
        shareWebPage(title, desc, imageUri, videoUri);
    }

    @Override
    public void shareWebPage(String title, String desc, String imageUri, String webUri) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", webUri);
        params.putString("imageUrl", imageUri);
        params.putString("appName", APP_NAME);
        params.putInt("cflag", mExtarFlag);
        doShareToQQ(params);
    }

    @Override
    public void shareApp(String title, String desc, String imageUri, String appId, String targetUri) {
        final Bundle params = new Bundle();
        // Sends req_type 6 with no targetUrl or cflag; neither the appId nor the targetUri
        // argument goes into the Bundle.
        params.putInt("req_type", 6);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("imageUrl", imageUri);
        params.putString("appName", APP_NAME);
        doShareToQQ(params);

    }

    @Override
    public void shareFile(String title, String desc, String imageUri, String fileUri) {

    }

    @Override
    public void onNewIntent(Intent newIntent) {

    }

    @Override
    public void setCallback(Share.Callback callbac) {
        // Passing null stops result delivery, since every listener method checks mCallback for
        // null first.
        mCallback = callbac;

    }

    // 调用分享接口
    private void doShareToQQ(final Bundle params) {
        // 在主线程调用分享
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // If mTencent is null when the Runnable runs, the share is dropped without any
                // callback.
                if (mTencent != null)
                    mTencent.shareToQQ(mActivity, params, qqShareListener);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host Activity must forward its onActivityResult here so that results returned that
        // way reach qqShareListener and then the Share.Callback.
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    /**
     * onComplete maps to onSuccess, with the response only logged; onError maps to onFail with the
     * error message; onCancel stays onCancel.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {

            Log.i(TAG, "$IUiListener#onCancel");
            if (mCallback != null) {
                mCallback.onCancel();
            }
        }

        @Override
        public void onComplete(Object response) {
            Log.i(TAG, "$IUiListener#onComplete" + response);
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @Override
        public void onError(UiError e) {
            Log.i(TAG, "$IUiListener#onError" + e.errorMessage);
            if (mCallback != null) {
                mCallback.onFail(e.errorMessage);
            }
        }

    };
}
