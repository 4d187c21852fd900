/*
 * One-shot handler for a started activity's result, kept in a manager that passes each result to
 * every handler.
 */
package com.quaviro.utils.activity;

import android.content.Intent;

public abstract class ActivityResultAction {
    protected IActivityResultActionManager activityResultActionManager;

    public abstract void run(Integer requestCode, Integer resultCode, Intent data);

    public ActivityResultAction(IActivityResultActionManager activityResultActionManager) {
        this.activityResultActionManager = activityResultActionManager;
    }

    public void invoke(Integer requestCode, Integer resultCode, Intent data) {
        // The manager sends hashCode() & 65535 as the request code, so a match selects this
        // handler, which then removes itself and so fires only once.
        if ((hashCode() & 65535) == requestCode.intValue()) {
            run(requestCode, resultCode, data);
            this.activityResultActionManager.removeActivityResultHandler(this);
        }
    }
}
