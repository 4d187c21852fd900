// Stand-in for the cloud video upload SDK's publisher (Tencent's UGC upload). The video cloud is an
// outside service that can't be had: a publish with a video file and a signature is answered, through
// the listener, with a failed result that says so; one without them is refused at once.
package com.quaviro.ugcupload.videoupload;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class TXUGCPublish {
    /** Returned by publishVideo when the parameters name no readable video or no signature. */
    public static final int ERROR_INVALID_PARAM = 1;
    /** The result code of an upload that found no video cloud. */
    public static final int ERROR_NO_SERVICE = -1;

    protected TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    public TXUGCPublish(Context context, String customKey) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        if (param == null || TextUtils.isEmpty(param.signature) || TextUtils.isEmpty(param.videoPath)
                || !new File(param.videoPath).isFile()) {
            return ERROR_INVALID_PARAM;
        }
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        result.retCode = ERROR_NO_SERVICE;
        result.descMsg = "No video cloud service is available";
        if (listener != null) {
            listener.onPublishComplete(result);
        }
        return 0;
    }

    /** Nothing is left to cancel: a publish has ended when publishVideo returns. */
    public void canclePublish() {
    }
}
