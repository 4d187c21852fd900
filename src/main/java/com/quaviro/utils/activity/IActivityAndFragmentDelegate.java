package com.quaviro.utils.activity;

import android.content.Intent;

/** A fragment that hears the new intents of its activity. */
public interface IActivityAndFragmentDelegate {
    void onNewIntent(Intent intent);
}
