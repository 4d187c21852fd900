package com.quaviro.sled.activity;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.fragment.FileBrowseFragment;

/**
 * Shows one file (FileBrowseFragment); the caller puts its "name" and "uri" in the intent.
 */
public class FileBroswerActivity extends NormalFragmentActivity {

    public static Intent makeIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, FileBroswerActivity.class, FileBrowseFragment.class);
    }
}
