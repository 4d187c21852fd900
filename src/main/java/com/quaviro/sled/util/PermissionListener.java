package com.quaviro.sled.util;

import java.util.HashMap;

/** Hears a PermissionUtil request: each permission asked with whether it was granted, or the cancel. */
public abstract class PermissionListener {
    public void onComplete(HashMap<String, Boolean> result) {
    }

    public void onCancel() {
    }
}
