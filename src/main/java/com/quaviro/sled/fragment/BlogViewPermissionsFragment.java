package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.view.ProgressDialog;

import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One user's post visibility, opened from the user card's More (MicroblogApi.makeSetBlogViewPermissionsIntent with the
 * user's id): whether the user cannot see my posts ("forbidden") and whether I don't see the user's posts ("ignored"),
 * read from the blog service's v1/account/{userId}/access and each change sent to v1/account/access. The privacy
 * lists (MicroblogApi.makeSetBlogViewPermissionsListFragment) show the same accounts.
 */
public class BlogViewPermissionsFragment extends CMBaseFragment {
    protected String userId;
    protected CompoundButton forbiddenView;
    protected CompoundButton ignoredView;
    protected final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("userId");
        return inflater.inflate(R.layout.blog_view_permissions_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        forbiddenView = findViewById(R.id.forbidden_view);
        ignoredView = findViewById(R.id.ignored_view);
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        forbiddenView.setOnClickListener(v -> save());
        ignoredView.setOnClickListener(v -> save());
        load();
    }

    /** The switches show the server's answer, and take taps once it is in. */
    protected void load() {
        forbiddenView.setEnabled(false);
        ignoredView.setEnabled(false);
        subscriptions.add(BlogServiceV1.Instance.getAccountAccess(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!result.isSuccess()) {
                        BaseApplication.Instance.postToast(result.getMessage(), Toast.LENGTH_SHORT);
                        return;
                    }
                    Map<?, ?> access = (Map<?, ?>) result.getData();
                    forbiddenView.setChecked(Boolean.TRUE.equals(access.get("forbidden")));
                    ignoredView.setChecked(Boolean.TRUE.equals(access.get("ignored")));
                    forbiddenView.setEnabled(true);
                    ignoredView.setEnabled(true);
                }, e -> BaseApplication.Instance.postToast(CustomException.formatMessage(e, getString2(R.string.setup_failed)), Toast.LENGTH_SHORT)));
    }

    /** Sends both switches; a refused change shows why and the switches read the server again. */
    protected void save() {
        JsonObject access = new JsonObject();
        access.addProperty("userId", userId);
        access.addProperty("forbidden", forbiddenView.isChecked());
        access.addProperty("ignored", ignoredView.isChecked());
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString2(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();
        subscriptions.add(BlogServiceV1.Instance.setAccountAccess(access)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DataResult2 result) -> {
                    if (result.isSuccess()) {
                        dialog.success(getString2(R.string.setup_success), null);
                    } else {
                        dialog.error(TextUtils.isEmpty(result.getMessage()) ? getString2(R.string.setup_failed) : result.getMessage(), null);
                        load();
                    }
                }, e -> {
                    dialog.error(CustomException.formatMessage(e, getString2(R.string.setup_failed)), null);
                    load();
                }));
    }

    @Override
    public void onDestroy() {
        subscriptions.dispose();
        super.onDestroy();
    }
}
