// Stand-in for GSYVideoPlayer's GSYVideoManager: the mute setting that players apply when they
// start. The stand-in plays without a cache, so there is no cache to clear.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private boolean needMute;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public void clearAllDefaultCache(Context context) {
    }
}
