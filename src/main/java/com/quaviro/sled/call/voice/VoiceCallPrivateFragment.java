package com.quaviro.sled.call.voice;

import com.quaviro.sled.call.CallFragment;

/** The voice call screen that calls the conversation's user. */
public class VoiceCallPrivateFragment extends CallFragment {
    @Override
    protected boolean isCaller() {
        return true;
    }
}
