package com.quaviro.sled.media;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * A phone's recorder: it starts only once prepared (so not again after a stop), fails to start while the microphone is
 * busy, and resumes only a paused recording.
 */
@Implements(MediaRecorder.class)
public class PhoneMediaRecorder extends ShadowMediaRecorder {
    static boolean microphoneBusy;
    boolean paused;

    @Implementation
    @Override
    protected void start() {
        if (microphoneBusy || getState() != STATE_PREPARED)
            throw new IllegalStateException("start failed");
        super.start();
    }

    @Implementation
    protected void pause() {
        if (getState() != STATE_RECORDING || paused)
            throw new IllegalStateException();
        paused = true;
    }

    @Implementation
    protected void resume() {
        if (!paused)
            throw new IllegalStateException();
        paused = false;
    }
}
