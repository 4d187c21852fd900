package com.quaviro.sled.call.video;

import com.quaviro.sled.call.CallFragment;

/** The video call screen that calls the conversation's user. */
public class VideoCallPrivateFragment extends CallFragment {
    @Override
    protected boolean isCaller() {
        return true;
    }
}
