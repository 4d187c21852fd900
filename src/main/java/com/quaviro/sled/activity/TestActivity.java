/*
 * Empty activity on BaseActivity that runs only the base onCreate.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
