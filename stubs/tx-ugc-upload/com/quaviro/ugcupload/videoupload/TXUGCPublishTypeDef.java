// Stand-in for the types of the cloud video upload SDK (Tencent's UGC upload, bundled under
// com.quaviro.ugcupload.videoupload): the listener, the upload's parameters and its result.
package com.quaviro.ugcupload.videoupload;

public class TXUGCPublishTypeDef {

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public static class TXPublishParam {
        public String signature;
        public String videoPath;
    }

    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoURL;
    }
}
