package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaviro.contact.view.viewholder.InviteRecordViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.model.InviteRecordModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The card of a company that invited the user (extra intent_invite_record_model): its details from
 * the server, and the button that accepts the invitation.
 */
public class ContactEnterpriseCardFragment extends CMBaseFragment {
    protected InviteRecordModel model;
    protected Disposable subscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        model = (InviteRecordModel) getIntent().getSerializableExtra("intent_invite_record_model");
        return inflater.inflate(R.layout.contact_enterprise_card_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.join_view).setOnClickListener(v -> InviteRecordViewHolder.join(getActivity(), model));
        ((TextView) findViewById(R.id.name_view)).setText(model.geteName());
        subscription = ContactService.Instance.enterpriseInfo(model.getInviteEcode(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!result.isS() || result.getR() == null || result.getR().size() == 0)
                        return;
                    JsonObject enterprise = result.getR().get(0).getAsJsonObject();
                    set(R.id.name_view, enterprise, "name");
                    set(R.id.introduction_view, enterprise, "introduction");
                    set(R.id.industry_view, enterprise, "industry");
                    set(R.id.address_view, enterprise, "address");
                    set(R.id.phone_view, enterprise, "phone");
                }, Throwable::printStackTrace);
    }

    protected void set(int viewId, JsonObject enterprise, String name) {
        TextView view = findViewById(viewId);
        view.setText(enterprise.has(name) && !enterprise.get(name).isJsonNull() ? enterprise.get(name).getAsString() : "");
    }

    @Override
    public void onDestroy() {
        if (subscription != null)
            subscription.dispose();
        super.onDestroy();
    }
}
