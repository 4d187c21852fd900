/*
 * Shares text, images and media links to Weibo through the Weibo SDK on behalf of a host activity
 * passed in at construction. The constructor resolves the app id, creates and registers the share
 * API, and checks the host's launch intent for a Weibo response. Each share method builds a text
 * object, usually a downloaded image and a media object, then sendMutiMessage wraps them in one
 * multi-message request, with auth info and any stored access token. Weibo's answer comes back via
 * onNewIntent into onResponse, which reports it to the callback set by setCallback. APP_ID and
 * instance are static, so the most recently constructed object defines both.
 */
package com.quaviro.sdk.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quaviro.sdk.share.IBShare;
import com.quaviro.sdk.share.R;
import com.quaviro.sdk.share.Share;
import com.quaviro.sdk.share.util.AccessTokenKeeper;
import com.quaviro.sdk.share.util.ActivityUtil;
import com.quaviro.sdk.share.util.BitmapUtils;
import com.quaviro.sled.util.UITools;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;

import java.net.URL;

/**
 * Although this extends Activity, all SDK calls, toasts and token storage go through mActivity,
 * the host passed to the constructor, not through this object's own context.
 */
public class WeiboShareImpl extends Activity implements IBShare, IWeiboHandler.Response {
    private static final String TAG = "WeiboShare";

    /**
     * Manifest meta-data key read from the host activity when the constructor receives a null app
     * id.
     */
    private static final String CORDOVA_SHARE_KEY_WEIBO  = "sina_key";

    public static final String[] SHARE_TYPE = { "Voice",            "Webpage",
                "Video",            "Text",
                "Music",            "ImageText"
        };

    //代码用于记录Activity的单例实现
    private static WeiboShareImpl instance = null;

    /**
     * Host activity; every send path dereferences it for the request, AuthInfo and the application
     * context.
     */
    private Activity mActivity;

    /**
     * Static and reassigned by every constructor call; sendMutiMessage reads it for AuthInfo, so
     * the latest instance's id applies to all sends.
     */
    public static String APP_ID = null;

    public static final String REDIRECT_URL = "http://www.sina.com";

    /**
     * REDIRECT_URL and this comma-separated scope list go into the AuthInfo built for each send,
     * for when the SDK has to authorize.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * Created once in the constructor; both sending and response handling go through this handle.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Null until setCallback is called; onResponse drops results while it is null.
     */
    private Share.Callback mCallback;
    /**
     * provides read-only access to the most recently created instance.
     * @return the most recently created instance, or null if none has been created
     */

    public static final WeiboShareImpl getInstance() {
        return instance;
    }

    public WeiboShareImpl(Activity activity, String appId, int scene) {

        mActivity = activity;
        // A non-null appId always wins; for example, passing "123" sets APP_ID to "123", while
        // passing null falls back to the sina_key meta-data of the host.
        if (appId == null) {
            APP_ID = ActivityUtil.getMetaData(activity, CORDOVA_SHARE_KEY_WEIBO);
        } else {
            APP_ID = appId;
        }


        Log.i(TAG, "#WeiboShareImpl appId = " + APP_ID);

        LogUtil.enableLog();
        // The API is created and registered before any request can be sent; the registration
        // result is only logged.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_ID);
        boolean regis = mWeiboShareAPI.registerApp();

        Log.i(TAG, "#WeiboShareImpl regis = " + regis);

        // Handles a Weibo response already carried by the launch intent of the host; it is
        // dispatched to onResponse, but mCallback is still null during construction, so no
        // callback sees it.
        boolean res = mWeiboShareAPI.handleWeiboResponse(activity.getIntent(), this);

        Log.i(TAG, "#WeiboShareImpl response " + res);
        // Assigned only after setup, so getInstance never sees a half-built object.
        instance = this;
    }

    @Override
    public String getPackageName() {
        // Reports the host activity's package, not this Activity's own.
        return mActivity!=null ? mActivity.getPackageName() : null;
    }
    @Override
    public void shareText(String title, final String desc) {
        Log.i(TAG, "#shareText title = " + title + " and desc = " + desc);

        // Only desc is shared; title is just logged. No network fetch is needed, so this sends on
        // the caller's thread.
        TextObject textObject = getTextObj(desc);

        sendMutiMessage(textObject, null, null);
    }

    @Override
    public void shareImage(String title, final String desc, final String imageUri) {
        Log.i(TAG, "#shareImage title = " + title + " and desc = " + desc + " and imageUri = " + imageUri);

        // getImageObj downloads over the network with blocking I/O, so building and sending run on
        // a fresh thread; sendMutiMessage therefore runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TextObject textObject = getTextObj(desc);

                ImageObject imageObject = getImageObj(imageUri);

                sendMutiMessage(textObject, imageObject, null);
            }
        }).start();


    }

    @Override
    public void shareVoice(final String title,
                            final String desc,
                            final String imageUri,
                            final String voiceUri,
                            String targetUri) {

        // targetUri is ignored. The image at imageUri is fetched twice: once as the full image and
        // once as the thumbnail inside getVoiceObj.
        new Thread(new Runnable() {
            @Override
            public void run() {

                TextObject textObject = getTextObj(desc);

                ImageObject imageObject = getImageObj(imageUri);

                VoiceObject voiceObject = getVoiceObj(title, desc, imageUri, voiceUri);

                sendMutiMessage(textObject, imageObject, voiceObject);
            }
        }).start();
    }

    @Override
    public void shareMusic(final String title,
                        final String desc,
                        final String imageUri,
                        final String musicUri,
                        String targetUri) {

        // Same pattern as shareVoice: text, full image and a music object whose thumbnail
        // re-fetches imageUri; targetUri is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {

                TextObject textObject = getTextObj(desc);

                ImageObject imageObject = getImageObj(imageUri);

                MusicObject musicObject = getMusicObj(title, desc, imageUri, musicUri);

                sendMutiMessage(textObject, imageObject, musicObject);
            }
        }).start();
    }

    @Override
    public void shareVideo(final String title,
                            final String desc,
                            final String imageUri,
                            final String videoUri,
                            String targetUri) {

        // Same pattern with a video object; videoUri becomes the video's action URL and targetUri
        // is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {

                TextObject textObject = getTextObj(desc);

                ImageObject imageObject = getImageObj(imageUri);

                VideoObject videoObject = getVideoObj(title, desc, imageUri, videoUri);

                sendMutiMessage(textObject, imageObject, videoObject);
            }
        }).start();
    }

    @Override
    public void shareWebPage(final String title,
                            final String desc,
                            final String imageUri,
                            final String webUri) {
        Log.i(TAG, "#shareWebPage title = " + title + " and desc = " + desc + " and imageUri = " + imageUri + " and webUri = " + webUri);

        // Text, full image and a webpage object whose link is webUri are sent together as one
        // multi-message.
        new Thread(new Runnable() {
            @Override
            public void run() {

                TextObject textObject = getTextObj(desc);

                ImageObject imageObject = getImageObj(imageUri);

                WebpageObject webpageObject = getWebpageObj(title, desc, imageUri, webUri);

                sendMutiMessage(textObject, imageObject, webpageObject);
            }
        }).start();
    }

    @Override
    public void shareApp(String title, String desc, String imageUri, String appId, String targetUri) {

    }

    @Override
    public void shareFile(String title, String desc, String imageUri, String fileUri) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Weibo returns its result by relaunching the host with a new intent; the host must
        // forward it here so handleWeiboResponse can call onResponse.
        boolean hand = mWeiboShareAPI.handleWeiboResponse(intent, this);
        Log.i(TAG, "#onNewIntent hand = " + hand);
    }

    @Override
    public void setCallback(Share.Callback cb) {
        mCallback = cb;
    }

    private void sendMessage(TextObject textObject, ImageObject imageObject, BaseMediaObject mediaObject) {
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            // multi-message sharing needs Weibo API level 10351 or later
            if (supportApi >= 10351 ) {
                sendMutiMessage(textObject, imageObject, mediaObject);
            }
        }
    }

    private void sendMutiMessage(TextObject textObject, ImageObject imageObject, BaseMediaObject mediaObject) {
        Log.i(TAG, "#sendMutiMessage textObject = " + textObject + " and imageObject = " + imageObject + " and mediaObject = " + mediaObject);
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // A null argument leaves that message field unset, so shareText, for example, sends a
        // text-only message.
        if (textObject != null) {
            weiboMessage.textObject = textObject;
        }

        if (imageObject != null) {
            weiboMessage.imageObject = imageObject;
        }

        if (mediaObject != null) {
            weiboMessage.mediaObject = mediaObject;
        }


        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        AuthInfo authInfo = new AuthInfo(mActivity, APP_ID, REDIRECT_URL, SCOPE);
        // A stored token, if any, is handed to the SDK for reuse; otherwise token keeps its
        // initial value.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity.getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        // This listener only sees the authorization outcome: a successful login stores the new
        // token, while errors and cancellation are ignored. The share result itself arrives
        // through onResponse.
        boolean sr = mWeiboShareAPI.sendRequest(mActivity, request, authInfo, token, new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException e) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Persisting the parsed token lets the next send read it back through
                // readAccessToken instead of authorizing again.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(mActivity.getApplicationContext(), newToken);
                Toast.makeText(mActivity.getApplicationContext(), "onAuthorizeComplete", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
        // The send result is only logged; a false return does not reach mCallback.
        Log.i(TAG, "#sendMutiMessage send = " + sr);
    }

    private void sendSingleMessage(BaseMediaObject mediaObject) {

        // 1. 初始化微博的分享消息
        // 用户可以分享文本、图片、网页、音乐、视频中的一种
        WeiboMessage weiboMessage = new WeiboMessage();
        if (mediaObject != null) {
            weiboMessage.mediaObject = mediaObject;
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        mWeiboShareAPI.sendRequest(mActivity, request);
    }

    private TextObject getTextObj(String desc) {
        TextObject textObject = new TextObject();
        // The whole text object is desc; a null desc is stored as is.
        textObject.text = desc;
        return textObject;
    }

    /**
     * Runs the download on the calling thread. Any failure, including a null or malformed imageUri
     * or a network error, is logged and an ImageObject without image data is returned, so the
     * share still goes ahead.
     */
    private ImageObject getImageObj(String imageUri) {
        ImageObject imageObject = new ImageObject();
        try {
            URL url = new URL(imageUri);
            Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
            imageObject.setImageObject(ScaleBitmap.scaleImageBitmap(bmp));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "#getImageObj e.msg = " + e.getMessage());
        }

        return imageObject;
    }

    /**
     * The thumbnail is best-effort: if it fails to load, the page object is still returned with
     * its title, description and link. webUri becomes the action URL.
     */
    private WebpageObject getWebpageObj(String title, String desc, String imageUri, String webUri) {
        WebpageObject mediaObject = new WebpageObject();
        // Each call generates a fresh GUID, so repeated shares of the same page get distinct
        // identifiers.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = desc;
        try {
            URL url = new URL(imageUri);
            Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
            mediaObject.setThumbImage(ScaleBitmap.scaleThumbBitmap(bmp));
            Log.i(TAG, "#getWebpageObj bmp = " + bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mediaObject.actionUrl = webUri;
        // Default text comes from a localized string resource resolved through UITools.
        mediaObject.defaultText = UITools.getLocaleTextResource(R.string.webpage_default_text);
        return mediaObject;
    }

    /**
     * Built like getWebpageObj, but a failed thumbnail download is swallowed without logging.
     * musicUri becomes the action URL, while dataUrl, dataHdUrl and the duration of 10 are fixed
     * for every share.
     */
    private MusicObject getMusicObj(String title, String desc, String imageUri, String musicUri) {
        MusicObject musicObject = new MusicObject();
        musicObject.identify = Utility.generateGUID();
        musicObject.title = title;
        musicObject.description = desc;

        try {
            URL url = new URL(imageUri);
            Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
            musicObject.setThumbImage(ScaleBitmap.scaleThumbBitmap(bmp));
        } catch (Exception e) {

        }

        musicObject.actionUrl = musicUri;
        musicObject.dataUrl = "www.weibo.com";
        musicObject.dataHdUrl = "www.weibo.com";
        musicObject.duration = 10;
        musicObject.defaultText = UITools.getLocaleTextResource(R.string.music_default_text);
        return musicObject;
    }

    /**
     * The fourth argument, videoUri from shareVideo, becomes actionUrl; thumbnail failures are
     * swallowed silently, and the data URLs and duration are the same fixed values as for music.
     */
    private VideoObject getVideoObj(String title, String desc, String imageUri, String musicUri) {
        VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();
        videoObject.title = title;
        videoObject.description = desc;

        try {
            URL url = new URL(imageUri);
            Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
            videoObject.setThumbImage(ScaleBitmap.scaleThumbBitmap(bmp));
        } catch (Exception e) {

        }

        videoObject.actionUrl = musicUri;
        videoObject.dataUrl = "www.weibo.com";
        videoObject.dataHdUrl = "www.weibo.com";
        videoObject.duration = 10;
        videoObject.defaultText = UITools.getLocaleTextResource(R.string.video_default_text);
        return videoObject;
    }

    /**
     * Same as getVideoObj apart from the object type, including the video_default_text resource
     * for its default text.
     */
    private VoiceObject getVoiceObj(String title, String desc, String imageUri, String musicUri) {
        VoiceObject voiceObject = new VoiceObject();
        voiceObject.identify = Utility.generateGUID();
        voiceObject.title = title;
        voiceObject.description = desc;

        try {
            URL url = new URL(imageUri);
            Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
            voiceObject.setThumbImage(ScaleBitmap.scaleThumbBitmap(bmp));
        } catch (Exception e) {

        }

        voiceObject.actionUrl = musicUri;
        voiceObject.dataUrl = "www.weibo.com";
        voiceObject.dataHdUrl = "www.weibo.com";
        voiceObject.duration = 10;
        voiceObject.defaultText = UITools.getLocaleTextResource(R.string.video_default_text);
        return voiceObject;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onResponse(BaseResponse baseResponse) {

        // Called by handleWeiboResponse from either the constructor or onNewIntent.
        Log.i(TAG, "#onResponse errCode = " + baseResponse.errCode + " and errMsg = " + baseResponse.errMsg);
        if(mCallback!=null) {
            // 0 = success, 1 = cancelled, 2 = failed
            switch (baseResponse.errCode) {
                case 0:
                    mCallback.onSuccess();
                    break;
                case 1:
                    mCallback.onCancel();
                    break;
                case 2:
                    mCallback.onFail(baseResponse.errMsg);
                    break;
            }
        }
    }

    /**
     * 图片缩放
     */
    private static class ScaleBitmap {

        /**
         * Limit used for the full image in getImageObj.
         */
        private static final int IMAGE_MAX_SIZE = 2097152;
        private static final Bitmap.CompressFormat IMAGE_FORMAT = Bitmap.CompressFormat.JPEG;
        private static final int IMAGE_QUALITE = 85;

        /**
         * Limit used for thumbnails of webpage, music, video and voice objects.
         */
        private static final int THUMB_MAX_SIZE = 32768;

        static Bitmap scaleImageBitmap(Bitmap bitmap) {
            // Full images use the larger limit, IMAGE_MAX_SIZE.
            return BitmapUtils.scaledBitmap(bitmap, IMAGE_MAX_SIZE, IMAGE_FORMAT, IMAGE_QUALITE);
        }

        static Bitmap scaleThumbBitmap(Bitmap bitmap) {
            // Thumbnails use the smaller limit, THUMB_MAX_SIZE, with the same format and quality.
            return BitmapUtils.scaledBitmap(bitmap, THUMB_MAX_SIZE, IMAGE_FORMAT, IMAGE_QUALITE);
        }
    }
}
