/*
 * Minimal fragment that only inflates the activity_permission layout from the common module, with
 * no views or listeners wired up.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quaviro.sled.common.R;

public class TestFragment extends CMBaseFragment {
    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_permission, null);
    }
}
