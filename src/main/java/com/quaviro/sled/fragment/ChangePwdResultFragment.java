package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.settings.R;

/**
 * Result of a password change: the extras "is_success" and "message" (the server's text; a
 * default one when empty); the button closes it.
 */
public class ChangePwdResultFragment extends CMBaseFragment {
    protected TextView messageView;
    protected View completeButton;

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_pwd_result_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        messageView = findViewById(R.id.message_view);
        completeButton = findViewById(R.id.complete_button);
        boolean success = getIntent().getBooleanExtra("is_success", false);
        String message = getIntent().getStringExtra("message");
        if (TextUtils.isEmpty(message)) {
            message = getString2(success ? R.string.signin_change_pwd_success : R.string.signin_change_pwd_fail);
        }
        messageView.setText(message);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
