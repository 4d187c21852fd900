package com.quaviro.sled.call.video;

import com.quaviro.sled.call.CallFragment;

/** The video call screen that calls the chosen members of a group or organisation. */
public class VideoCallGroupFragment extends CallFragment {
    @Override
    protected boolean isCaller() {
        return true;
    }
}
