package com.quaviro.sled.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Hosts the chat screen: the window shrinks for the keyboard so the input stays in view.
 */
public class ChatFragmentActivity extends NormalFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
