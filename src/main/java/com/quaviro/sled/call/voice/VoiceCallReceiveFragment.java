package com.quaviro.sled.call.voice;

import com.quaviro.sled.call.CallFragment;

/** The voice call screen that answers an invite. */
public class VoiceCallReceiveFragment extends CallFragment {
    @Override
    protected boolean isCaller() {
        return false;
    }
}
