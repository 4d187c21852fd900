package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.quaviro.sled.authentication.R;
import com.quaviro.sled.fragment.CMBaseFragment;

/**
 * Asks for a mobile number before the trial account is given (SimulateExperienceFragment, extra
 * "mobile").
 */
public class SimulateExperienceByMobileFragment extends CMBaseFragment {
    protected EditText mobileView;
    protected View nextButton;

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simulate_experience_by_mobile_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mobileView = findViewById(R.id.mobile_view);
        nextButton = findViewById(R.id.next_button);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileView.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    return;
                }
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), SimulateExperienceFragment.class);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                finish();
            }
        });
    }
}
