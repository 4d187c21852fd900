package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shown after sign-in to a user who belongs to no company yet: register a new company under a name
 * (then sign in again to enter it), or see the companies' invitations and join one.
 */
public class CreateOrJoinCompanyFragment extends CMBaseFragment {
    protected EditText nameView;
    protected TextView messageView;
    protected Disposable subscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_or_join_company_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        nameView = findViewById(R.id.name_view);
        messageView = findViewById(R.id.message_view);
        findViewById(R.id.create_view).setOnClickListener(v -> create());
        findViewById(R.id.join_view).setOnClickListener(v ->
                startActivity(ModuleApiManager.getContactApi().makeEnterpriseInviteFragmentIntent(getActivity())));
    }

    /** An empty name is refused with a message; otherwise the company is registered. */
    protected void create() {
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            messageView.setText(R.string.contact_company_name_empty);
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString2(R.string.data_posting));
        dialog.setCancelable(false);
        dialog.show();
        subscription = ContactService.InstanceLongTerm.enterpriseRegister(name, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isS()) {
                        messageView.setText(R.string.contact_company_created);
                        // the session of no company ends: the user signs in again to enter the new one
                        AuthManager.logout(false);
                        dialog.success(getString2(R.string.create_success), this::finish);
                    } else {
                        messageView.setText(result.getM());
                        dialog.error(result.getM(), null);
                    }
                }, e -> dialog.error(getString2(R.string.handle_fail), null));
    }

    @Override
    public void onDestroy() {
        if (subscription != null)
            subscription.dispose();
        super.onDestroy();
    }
}
