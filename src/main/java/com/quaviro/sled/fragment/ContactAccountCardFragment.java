package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A service account's card (extra accountId, or code): name, code and introduction, refreshed from
 * the server; follow or unfollow it, and open its chat when followed (unless isShowChatButton is
 * false).
 */
public class ContactAccountCardFragment extends CMBaseFragment {
    protected DAccountModel model;
    protected boolean isShowChatButton;
    protected TextView nameView, codeView, descriptionView, attentView, chatView;
    protected ImageView photoView;
    protected Disposable subscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_account_card_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        isShowChatButton = getIntent().getBooleanExtra("isShowChatButton", true);
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        photoView = findViewById(R.id.photo_view);
        nameView = findViewById(R.id.name_view);
        codeView = findViewById(R.id.code_view);
        descriptionView = findViewById(R.id.description_view);
        attentView = findViewById(R.id.attent_view);
        chatView = findViewById(R.id.chat_view);
        attentView.setOnClickListener(v -> setFollow(!model.isFollow()));
        chatView.setOnClickListener(v -> ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(),
                null, model.getAccountId(), model.getName(), 5));
        String accountId = getIntent().getStringExtra("accountId");
        String code = getIntent().getStringExtra("code");
        model = !TextUtils.isEmpty(accountId) ? DAccountModel.getById(accountId) : DAccountModel.getByCode(code);
        bind();
        if (!TextUtils.isEmpty(accountId))
            refresh(accountId);
    }

    protected void refresh(final String accountId) {
        subscription = Observable.fromCallable(() -> ModuleApiManager.getContactApi().syncAccountData(accountId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(account -> {
                    model = account;
                    bind();
                }, Throwable::printStackTrace);
    }

    protected void bind() {
        View content = findViewById(R.id.content_layout);
        TextView emptyView = findViewById(R.id.empty_view);
        content.setVisibility(model == null ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(model == null ? View.VISIBLE : View.GONE);
        if (model == null)
            return;
        nameView.setText(model.getName());
        codeView.setText(model.getCode());
        descriptionView.setText(model.getDescription());
        ModuleApiManager.getContactApi().setAvatar(photoView, 5, model.getAccountId(), model.getName());
        attentView.setText(model.isFollow() ? R.string.contact_unfollow : R.string.contact_follow);
        attentView.setVisibility(model.isSystem() ? View.GONE : View.VISIBLE);
        chatView.setVisibility(isShowChatButton && model.isFollow() ? View.VISIBLE : View.GONE);
    }

    protected void setFollow(final boolean follow) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString2(R.string.data_posting));
        dialog.show();
        final String accountId = model.getAccountId();
        subscription = Observable.fromCallable(() -> {
                    if (follow)
                        return ContactBusiness.attentAccount(accountId);
                    ContactBusiness.unAttentAccount(accountId);
                    return DAccountModel.getById(accountId);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(account -> {
                    dialog.dismiss();
                    model = account;
                    bind();
                }, e -> dialog.error(CustomException.formatMessage(e, getString2(R.string.handle_fail)), null));
    }

    @Override
    public void onDestroy() {
        if (subscription != null)
            subscription.dispose();
        super.onDestroy();
    }
}
