/*
 * Shares to QZone through the Tencent open SDK: each share method fills a Bundle whose imageUrl is
 * a one-element list and passes it to doShareToQZone, which posts shareToQzone to the main thread.
 * The constructor sets the static APP_ID and mTencent that every share depends on, so it must run
 * before any share. Results reach qqShareListener, either directly or via onActivityResult. The
 * listener shows a toast and then relays the result to the Share.Callback from setCallback.
 * req_type comes from the mutable shareType field, so its value depends on whether shareText was
 * called earlier.
 */
package com.quaviro.sdk.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaviro.sdk.share.IBShare;
import com.quaviro.sdk.share.Share;
import com.quaviro.sdk.share.util.ActivityUtil;
import com.quaviro.sdk.share.util.ToastMaker;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QZoneShareImpl implements IBShare {

    public static final String       CORDOVA_SHARE_KEY_QQ = "qq_key";

    private Activity                 mActivity;
    public static String             APP_ID               = null;

    // QQ分享回调
    private Share.Callback           mCallback;

    // 分享图片到qzone需要
    private int                      shareType            = 0;

    private int                      mExtarFlag           = 0x00;

    /**
     * Static, so each new QZoneShareImpl replaces the client used by all instances; it is a
     * separate field from QQShareImpl.mTencent.
     */
    public static Tencent            mTencent;

    public QZoneShareImpl(Activity activity, String appId, int scene) {
        mActivity = activity;

        if (appId == null) {
            APP_ID = ActivityUtil.getMetaData(activity, CORDOVA_SHARE_KEY_QQ);
        } else
            APP_ID = appId;

        mTencent = Tencent.createInstance(APP_ID, activity);

    }

    @Override
    public void shareText(String message, String target) {
        // Sets shareType to 1 for good. Every later image, voice or web page share on this
        // instance then also sends req_type 1, while shares made before any shareText send 0.
        shareType = 1;

        shareImage(message, target, null);
    }

    @Override
    public void shareImage(String title, String desc, String photo) {
        final Bundle params = new Bundle();
        params.putInt("req_type", shareType);

        ArrayList<String> imgList = new ArrayList<String>();
        // A null photo is replaced with a fixed default image URL, so the list always holds one
        // entry. targetUrl below still gets the original photo, which may be null.
        imgList.add(photo == null ? "http://pic.nipic.com/2007-11-09/200711912230489_2.jpg" : photo);

        params.putString("title", title);
        params.putString("summary", desc);
        // The image itself is used as the target link.
        params.putString("targetUrl", photo);
        params.putStringArrayList("imageUrl", imgList);
        doShareToQZone(params);
    }

    @Override
    public void shareVoice(String title, String desc, String imageUri, String voiceUri, String targetUri) {
        // This is the shared body for voice, music and video shares. Only the title, summary,
        // targetUri and image go into the Bundle; voiceUri is not included.
        final Bundle params = new Bundle();
        params.putInt("req_type", shareType);

        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(imageUri == null ? "http://pic.nipic.com/2007-11-09/200711912230489_2.jpg" : imageUri);

        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", targetUri);
        params.putStringArrayList("imageUrl", imgList);
        doShareToQZone(params);
    }

    @Override
    public void shareMusic(String title, String desc, String imageUri, String musicUri, String targetUri) {
        // Music and video shares reuse shareVoice, so musicUri and videoUri are not sent either.
        shareVoice(title, desc, imageUri, musicUri, targetUri);
    }

    @Override
    public void shareVideo(String title, String desc, String imageUri, String videoUri, String targetUri) {
        shareVoice(title, desc, imageUri, videoUri, targetUri);
    }

    @Override
    public void shareWebPage(String title, String desc, String imageUri, String webUri) {
        final Bundle params = new Bundle();
        // Same layout as shareVoice, except that webUri becomes targetUrl.
        params.putInt("req_type", shareType);

        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(imageUri == null ? "http://pic.nipic.com/2007-11-09/200711912230489_2.jpg" : imageUri);

        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", webUri);
        params.putStringArrayList("imageUrl", imgList);
        doShareToQZone(params);
    }

    @Override
    public void shareApp(String title, String desc, String imageUri, String appId, String targetUri) {

    }

    @Override
    public void shareFile(String title, String desc, String imageUri, String fileUri) {

    }

    @Override
    public void onNewIntent(Intent newIntent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            // The host Activity must forward its onActivityResult here so that results returned
            // that way reach qqShareListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @Override
    public void setCallback(Share.Callback callbac) {
        mCallback = callbac;
    }

    // 调用qzone分享
    private void doShareToQZone(final Bundle params) {
        // 在主线程调用分享
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQzone(mActivity, params, qqShareListener);
                }
            }
        });
    }

    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            // A cancel shows a toast unless shareType is 5; the callback is notified either way.
            if (shareType != 5) {
                ToastMaker.makeToast(mActivity, "onCancel: ");
            }
            if (mCallback != null) {
                mCallback.onCancel();
            }
        }

        @Override
        public void onComplete(Object response) {
            // Each outcome is shown as a toast on mActivity before the callback runs; on success
            // the toast text is the SDK response's toString().
            ToastMaker.makeToast(mActivity, response.toString());
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @Override
        public void onError(UiError e) {
            ToastMaker.makeToast(mActivity, e.errorMessage);
            if (mCallback != null) {
                mCallback.onFail(e.errorMessage);
            }
        }

    };
}
