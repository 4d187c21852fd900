package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.util.SharedPrefManager;

/**
 * Debug page opened by a long press on the About logo: shows which debug recorders are on, and switches the HTTP recorder.
 */
public class DebugMainFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setText("BlockCanary: " + SharedPrefManager.isBlockCanaryEnable(getContext())
                + "\nHTTP record: " + SharedPrefManager.isHttpRecordEnable(getContext())
                + "\nLogcat record: " + SharedPrefManager.isLogcatRecordEnable(getContext()));
        // The HTTP recorder is switched here; the HTTP client is built anew with it (a shake then shows the calls).
        CheckBox httpRecord = new CheckBox(getContext());
        httpRecord.setText("HTTP record");
        httpRecord.setChecked(SharedPrefManager.isHttpRecordEnable(getContext()));
        httpRecord.setOnCheckedChangeListener((view, checked) -> {
            SharedPrefManager.setHttpRecordEnable(getContext(), checked);
            CMOkHttpClientFactory.resetGlobalOkHttpClient();
        });
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textView);
        layout.addView(httpRecord);
        return layout;
    }
}
