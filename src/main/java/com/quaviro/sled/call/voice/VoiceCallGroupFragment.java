package com.quaviro.sled.call.voice;

import com.quaviro.sled.call.CallFragment;

/** The voice call screen that calls the chosen members of a group or organisation. */
public class VoiceCallGroupFragment extends CallFragment {
    @Override
    protected boolean isCaller() {
        return true;
    }
}
