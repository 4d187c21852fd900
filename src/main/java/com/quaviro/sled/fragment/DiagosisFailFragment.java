/*
 * Shows the network-diagnosis failure screen, whose retry button only leaves the screen through
 * back handling.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.settings.R;

public class DiagosisFailFragment extends CMBaseFragment {

    private TextView retryView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_about_diagosis_fail_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // initListeners dereferences this field to attach the click handler, so it has to be set
        // before that runs.
        retryView=(TextView)findViewById(R.id.retry_view);

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry does not run the check itself; it goes back, and DiagosisMainFragment
                // added this screen to the back stack under the tag "fail".
                onBackPressed();

            }
        });

    }
}
