package com.quaviro.utils.activity;

import android.content.Intent;

/** Starts activities for a result and hands each result to the action that asked for it. */
public interface IActivityResultActionManager {
    void startActivityForResult(Intent intent, ActivityResultAction action);

    void removeActivityResultHandler(ActivityResultAction action);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
