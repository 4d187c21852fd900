/*
 * Sends text, image, music, video, web page and file shares to WeChat through the SDK's IWXAPI,
 * aimed at either a chat session or the timeline as chosen at construction. Each share method
 * builds a media object and wraps it with getWXMediaMessage, which adds a thumbnail and a trimmed
 * title and description. It then stamps a timestamped transaction and calls sendReq. shareImage,
 * shareVoice, shareVideo and shareWebPage do this on a new thread, while shareText and shareFile
 * run on the caller's thread. The constructor stores itself in a static instance, so a holder of a
 * BaseResp can reach it through getInstance and pass the reply to setRep, which calls the
 * registered Share.Callback.
 */
package com.quaviro.sdk.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.quaviro.sdk.share.IBShare;
import com.quaviro.sdk.share.Share;
import com.quaviro.sdk.share.util.ActivityUtil;
import com.quaviro.sdk.share.util.BitmapUtils;
import com.quaviro.sled.BaseApplication;
import com.quaviro.utils.LogPrint;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXFileObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.net.URL;

import org.json.JSONObject;

public class WXShareImpl implements IBShare {

    private static final String TAG = "WXShare";

    private Activity mActivity;
    /**
     * Static and shared by all instances, so each construction overwrites it with that instance's
     * key.
     */
    public static String APP_ID = null;
    public static final String CORDOVA_SHARE_KEY_WX = "wx_key";
    private IWXAPI api;
    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIME_LINE = 1;
    /**
     * Starts as the timeline; the constructor always replaces it with one of the two scene
     * constants.
     */
    private int mScene = SCENE_TIME_LINE;

    private Share.Callback mCallback;

    /**
     * A null key falls back to the value ActivityUtil.getMetaData returns for
     * CORDOVA_SHARE_KEY_WX. Any scene other than 1 becomes SCENE_SESSION, so 5 or -1 both share to
     * a chat session.
     */
    public WXShareImpl(Activity activity, String key, int scene) {
        mActivity = activity;
        if (null == key) {
            APP_ID = ActivityUtil.getMetaData(activity, CORDOVA_SHARE_KEY_WX);
        } else {
            APP_ID = key;
        }
        if(SCENE_TIME_LINE == scene){
            mScene = SCENE_TIME_LINE;
        }else {
            mScene = SCENE_SESSION;
        }
        // Every send method below goes through this api, which is created and registered with the
        // resolved APP_ID.
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);
        api.registerApp(APP_ID);

        // Each new construction replaces the static instance, and getInstance returns null until
        // the first one.
        instance = this;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    @Override
    public void setCallback(Share.Callback callback) {
        mCallback = callback;
    }

    /**
     * 构造transaction，就是制造唯一类型。
     */
    private String buildTransaction(final String type) {
        // The type is joined with the current millisecond count, so "text" at 1000 ms gives
        // "text1000" and a null type gives "1000". Two calls of the same type in one millisecond
        // produce equal strings.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static WXShareImpl instance = null;

    public final static WXShareImpl getInstance() {
        return instance;
    }

    /**
     * A missing callback drops the reply after logging. Error codes other than the three handled
     * here reach no callback at all.
     */
    public final void setRep(BaseResp resp) {
        Log.i(TAG, "#setRep resp.errCode = " + resp.errCode + " and resp.errMsg = " + resp.errStr);
        if (mCallback != null) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    mCallback.onFail(resp.errStr);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mCallback.onCancel();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    mCallback.onSuccess();
                    break;
            }
        }
    }

    @Override
    public void shareText(String title, String text) {
        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 用 WXTextObject对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(textObj);
        // The description repeats the body text.
        msg.description = text;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = mScene;
        // sendReq only reports whether the request was handed off, so only a failed hand-off is
        // reported here; the outcome arrives through setRep once the reply arrives.
        boolean result = api.sendReq(req);
        if (mCallback != null) {
            if (!result) {
                // A failed hand-off is reported with a null message.
                mCallback.onFail(null);
            }
        }
    }

    @Override
    public void shareImage(final String title, final String text, final String imageURI){
        Log.i(TAG, "#shareImage");
        // The image is fetched from imageURI on this thread. Any failure, including a bad URL, is
        // only printed, and no callback fires.
        new Thread(new Runnable() {
            @Override
            public void run () {
                try{
                    Bitmap bmp = BitmapFactory.decodeStream(new URL(imageURI).openStream());
                    // The full image is scaled against IMAGE_MAX_SIZE. getWXMediaMessage then
                    // downloads imageURI again for the thumbnail.
                    Bitmap newbmp = WXShareImpl.ScaleBitmap.scaleImageBitmap(bmp);
                    WXImageObject imgObj = new WXImageObject(newbmp);
                    WXMediaMessage msg = getWXMediaMessage(title,text,imageURI,imgObj);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("test");
                    req.message = msg;
                    req.scene = mScene;
                    api.sendReq(req);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void shareVoice(final String title, final String text, final String imageURI,final String voiceURL,final String targetURI){
        new Thread(new Runnable() {
            @Override
            public void run () {
                WXMusicObject music = new WXMusicObject();
                music.musicUrl = voiceURL;

                // voiceURL goes in as the music object's URL, and targetURI is not used.
                WXMediaMessage msg = getWXMediaMessage(title,text,imageURI,music);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("music");
                req.message = msg;
                req.scene = mScene;
                api.sendReq(req);
            }
        }).start();
    }

    @Override
    public void shareMusic(final String title, final String text, final String imageURI,final String musicURL,final String targetURI){
        // Music and voice shares are identical and both go out as a WXMusicObject.
        shareVoice(title, text, imageURI, musicURL, targetURI);
    }

    @Override
    public void shareVideo(final String title, final String text, final String imageURI,final String videoURI,final String targetURI){
        new Thread(new Runnable() {
            @Override
            public void run () {
                WXVideoObject video = new WXVideoObject();
                video.videoUrl = videoURI;

                WXMediaMessage msg = getWXMediaMessage(title,text,imageURI,video);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("video");
                req.message = msg;
                req.scene = mScene;
                api.sendReq(req);
            }
        }).start();
    }

    @Override
    public void shareApp(final String title, final String text, final String imageURI,final String appId,final String targetURI){
        // appId is not used: an app share is sent as a web page that points at targetURI.
        shareWebPage(title, text, imageURI, targetURI);
    }

    @Override
    public void shareWebPage(final String title, final String text, final String imageURI,final String webURI){
        new Thread(new Runnable() {
            @Override
            public void run () {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = webURI;

                WXMediaMessage msg = getWXMediaMessage(title,text,imageURI,webpage);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = mScene;
                api.sendReq(req);
            }
        }).start();
    }

    /*
    * 文件分享
    * */

    @Override
    public void shareFile(final String title, final String text, final String imageURI,final String filePath){
        // Unlike the other media shares, this runs on the calling thread, including the thumbnail
        // download inside getWXMediaMessage.
        WXFileObject fileObj = new WXFileObject();
        fileObj.filePath = filePath;
        WXMediaMessage msg = getWXMediaMessage(title,text,imageURI,fileObj);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = mScene;
        req.transaction = buildTransaction("file");
        api.sendReq(req);
    }


    /**
     * First tries imageURI as a downloadable URL and scales the result to thumbnail size. If that
     * throws, imageURI is parsed as JSON with a "color" int and a "drawable" resource id stored as
     * a string. For example, {"color":-16777216,"drawable":"123"} decodes resource 123 and paints
     * it over that color. If both attempts fail, the message goes out without a thumbnail.
     */
    private WXMediaMessage getWXMediaMessage(final String title, final String text, final String imageURI, WXMediaMessage.IMediaObject mediaObject){
        WXMediaMessage msg = new WXMediaMessage();
        Bitmap thumb = null;
        Bitmap newBmp = null;
        try{
            thumb = BitmapFactory.decodeStream(new URL(imageURI).openStream());
            newBmp = WXShareImpl.ScaleBitmap.scaleThumbBitmap(thumb);
            msg.setThumbImage(newBmp);
        }catch (Exception e){
            LogPrint.debug("");
            // imageURI 不是可下载的地址时，按 JSON 解析颜色和资源 id
            try{
                // A missing "color" gives 0, and a missing "drawable" gives an empty string, which
                // makes parseInt throw and skips the thumbnail.
                JSONObject obj = new JSONObject(imageURI);
                int color = obj.optInt("color");
                String id = obj.optString("drawable");
                int iId = Integer.parseInt(id);
                Bitmap bmp = BitmapFactory.decodeResource(BaseApplication.Instance.getResources(),iId);
                newBmp = drawBg4Bitmap(color,bmp);
                msg.setThumbImage(newBmp);
            }catch (Exception e1){
                LogPrint.debug("");
            }
        }

        // A null title becomes empty and longer titles keep their first 512 characters, so a
        // 600-character title loses its last 88.
        String cTitle = title == null ? "" : title;
        if (cTitle.length() > 512) {
            cTitle = cTitle.substring(0, 512);
        }

        // The description follows the same rule with a limit of 1024 characters.
        String cText = text == null ? "" : text;
        if (cText.length() > 1024) {
            cText = cText.substring(0, 1024);
        }

        msg.title = cTitle;
        msg.description = cText;
        msg.mediaObject = mediaObject;
        Log.i(TAG, "#getWXMediaMessage title = " + cTitle + " and desc = " + cText);
        return msg;
    }

    /**
     * Holds the size limits passed to BitmapUtils.scaledBitmap: 10485760 for full images, 32768
     * for thumbnails, and PNG at quality 100 for both.
     */
    private static class ScaleBitmap {
        private static final int IMAGE_MAX_SIZE = 1024 * 1024 * 10;
        private static final int THUMB_MAX_SIZE = 1024 * 32;
        private static final int IMAGE_QUALITE = 100;
        private static final Bitmap.CompressFormat IMAGE_FORMAT = Bitmap.CompressFormat.PNG;

        static Bitmap scaleImageBitmap(Bitmap bmp) {
            return BitmapUtils.scaledBitmap(bmp, IMAGE_MAX_SIZE, IMAGE_FORMAT, IMAGE_QUALITE);
        }
        static Bitmap scaleThumbBitmap(Bitmap bmp) {
            return BitmapUtils.scaledBitmap(bmp, THUMB_MAX_SIZE, IMAGE_FORMAT, IMAGE_QUALITE);
        }
    }

    /**
     * Builds a new bitmap the size of the source, fills it with the given color, and then draws
     * the source on top. Transparent areas of the drawable therefore show the background color.
     */
    public static Bitmap drawBg4Bitmap(int color,Bitmap morderBitmap) {
        Paint paint = new Paint();
        paint.setColor(color);

        // Takes the source's config so that the copy matches its pixel format.
        Bitmap bitmap = Bitmap.createBitmap(morderBitmap.getWidth(),
                morderBitmap.getHeight(), morderBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, morderBitmap.getWidth(), morderBitmap.getHeight(),
                paint);
        canvas.drawBitmap(morderBitmap, 0, 0, paint);
        return bitmap;
    }
}
