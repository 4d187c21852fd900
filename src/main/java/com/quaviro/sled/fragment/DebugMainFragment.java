package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.util.SharedPrefManager;

/**
 * Debug page opened by a long press on the About logo: shows which debug recorders are on.
 */
public class DebugMainFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setText("BlockCanary: " + SharedPrefManager.isBlockCanaryEnable(getContext())
                + "\nHTTP record: " + SharedPrefManager.isHttpRecordEnable(getContext())
                + "\nLogcat record: " + SharedPrefManager.isLogcatRecordEnable(getContext()));
        return textView;
    }
}
