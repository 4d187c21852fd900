package com.quaviro.sled.call.video;

import com.quaviro.sled.call.CallFragment;

/** The video call screen that answers an invite. */
public class VideoCallReceiveFragment extends CallFragment {
    @Override
    protected boolean isCaller() {
        return false;
    }
}
