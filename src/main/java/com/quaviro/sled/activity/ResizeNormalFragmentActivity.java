package com.quaviro.sled.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

/**
 * NormalFragmentActivity whose window shrinks for the keyboard, for fragments with input near the
 * bottom (selectors with a search field).
 */
public class ResizeNormalFragmentActivity extends NormalFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }

    public static Intent makeIntent(Context context, Class<? extends Fragment> clazz) {
        return NormalFragmentActivity.makeIntent(context, ResizeNormalFragmentActivity.class, clazz);
    }
}
