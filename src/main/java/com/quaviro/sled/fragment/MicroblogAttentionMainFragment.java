/*
 * Shows the entry screen for a blog account's follow lists. Three rows open the followed accounts,
 * organizations or contacts, and an add button, hidden unless the signed-in user is viewing their
 * own account, opens a multi-select contact picker. initViews reads the account model and title
 * from intent extras, and startList forwards them unchanged, with a type code, to
 * MicroblogAttentionFragment. The picked entries go to the static doAttent, which maps each one to
 * an account type and posts them in one batch through BlogServiceV1 on an IO thread. It then
 * reports the outcome in a non-cancelable progress dialog on the main thread.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MicroblogAttentionMainFragment extends CMBaseFragment implements View.OnClickListener {
    /**
     * These type codes are written into the follow request and passed as the accountType extra.
     * doAttent's fallback value 0 equals TYPE_USER.
     */
    protected static final int TYPE_USER = 0;
    protected static final int TYPE_ORG = 2;
    protected static final int TYPE_ACCOUNT = 3;
    private TextView titleTv;
    private ImageView addMoreView;
    /**
     * This is the account whose follows are shown, read from the "model" extra. It may be null,
     * which hides the add button, and it is forwarded to the list screen as is.
     */
    private BlogAccountModel currAccount;
    private String title;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.microblog_attention_main_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        currAccount = (BlogAccountModel) getIntent().getSerializableExtra("model");
        titleTv = findViewById(R.id.head_bar_title_view);
        title = getIntent().getStringExtra("title");
        titleTv.setText(title);
        addMoreView = findViewById(R.id.iv_add_more_view_blog_attention);
        // The add button stays visible only when an account was passed and its id equals the
        // signed-in user's id. A missing account hides it as well.
        if (null == currAccount || !ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(currAccount.getAccountId())) {
            //对方的关注，隐藏
            addMoreView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        addMoreView.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.ll_account_microblog_attention_main).setOnClickListener(this);
        findViewById(R.id.ll_org_microblog_attention_main).setOnClickListener(this);
        findViewById(R.id.ll_contacts_microblog_attention_main).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_add_more_view_blog_attention == id) {
            //添加关注选人页面
            IContactApi.SelectorParamContext selectorParamContext = new IContactApi.SelectorParamContext();
            selectorParamContext.setDataType(13);
            selectorParamContext.setCheckVisible(true);
            selectorParamContext.setTitle(UITools.getLocaleTextResource(R.string.addition_attention));
            selectorParamContext.setHasLatelyChatConversation(false);
            ArrayList<String> ignoreList = new ArrayList<>();
            // The signed-in user's id is handed to the selector as its user ignore list.
            ignoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
            selectorParamContext.setUserIgnoreList(ignoreList);

            // The listener passes the whole selection to doAttent with a null onResult, so this
            // screen takes no action when the request finishes.
            Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getContext(), selectorParamContext, new IContactApi.OnMulitSelectedListener() {

                @Override
                public boolean onSelected(Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
                    //  添加关注逻辑
                    doAttent(getContext(),resultContext.getAllList(),null);
                    // The follow request runs on its own with no callback. Returning false closes
                    // the selector screen, so its progress shows on this one.
                    return false;
                }
            });
            startActivity(intent);
        } else if (R.id.back_btn == id) {
            finish();
        } else if (R.id.ll_account_microblog_attention_main == id) {
            //转到关注列表
            startList(TYPE_ACCOUNT);

        } else if (R.id.ll_org_microblog_attention_main == id) {
            startList(TYPE_ORG);
        } else if (R.id.ll_contacts_microblog_attention_main == id) {
            startList(TYPE_USER);
        }
    }

    /**
     * Opens MicroblogAttentionFragment in a NormalFragmentActivity for one list type. For example,
     * the organization row passes accountType 2. The title extra is left out when it is null or
     * empty.
     */
    private void startList(int type) {

        Intent intent = NormalFragmentActivity.makeIntent(getContext(), MicroblogAttentionFragment.class);
        intent.putExtra("model", currAccount);
        intent.putExtra("accountType", type);
        if (!TextUtils.isEmpty(title))intent.putExtra("title", title);
        startActivity(intent);

    }

    /**
     * 执行添加关注逻辑
     *
     * @param selectorModels
     */
    protected static void doAttent(Context context,List<SelectorModel> selectorModels, Method.Action1<Boolean> onResult) {
        // Returns before any dialog is shown, so a null or empty selection sends no request and
        // never calls onResult.
        if (selectorModels == null || selectorModels.isEmpty()) return;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.pay_attention));
        progressDialog.setCancelable(false);
        progressDialog.show();
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < selectorModels.size(); i++) {
            SelectorModel selectorModel = selectorModels.get(i);
            // Picker talkWithType values 1, 4 and 5 become TYPE_USER, TYPE_ORG and TYPE_ACCOUNT.
            // Any other value keeps the initial 0, which is the same code as TYPE_USER.
            AtomicInteger type = new AtomicInteger(0);
            //根据selectorModel转
            if (selectorModel.getTalkWithType() == 1) {
                //用户
                type.set(TYPE_USER);
            } else if (selectorModel.getTalkWithType() == 4) {
                //部门
                type.set(TYPE_ORG);
            } else if (selectorModel.getTalkWithType() == 5) {
                //分类
                type.set(TYPE_ACCOUNT);
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("accountId", selectorModel.getId());
            // AtomicInteger is a Number, so Gson writes its int value. Picking one user and one
            // department gives [{accountId: userId, accountType: 0}, {accountId: deptId,
            // accountType: 2}].
            jsonObject.addProperty("accountType", type);
            jsonArray.add(jsonObject);
        }
        // The request is subscribed on the IO scheduler and observed on the main thread, because
        // every observer callback updates the dialog.
        BlogServiceV1.Instance
                .addAccountFollows(jsonArray)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Object>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable t) {
                        // On a network or stream error the dialog gets no callback, so onResult is
                        // never called.
                        progressDialog.error(CustomException.formatMessage(t, UITools.getLocaleTextResource(R.string.attention_fail_try_again)), null);

                    }

                    @Override
                    public void onNext(Object result) {
                        // The flag is set before either dialog call. action passes its current
                        // value to onResult when one was given, so the caller sees true after
                        // success and false after a server-reported failure.
                        AtomicBoolean atomicBoolean = new AtomicBoolean(true);
                        Method.Action action = new Method.Action() {
                            @Override
                            public void invoke() {
                                if (onResult != null) onResult.invoke(atomicBoolean.get());
                            }
                        };
                        try {
                            Gson gson = new Gson();
                            DataResult2 dataResult = gson.fromJson(result.toString(), DataResult2.class);
                            // Either isSuccess() or code 10000 counts as success. A response with
                            // code 10000 is therefore reported as added even when isSuccess() is
                            // false.
                            if (dataResult.isSuccess()||dataResult.getCode() == 10000) {
                                // 根据返回数据dialog信息提示
                                atomicBoolean.set(true);
                                progressDialog.success(UITools.getLocaleTextResource(R.string.add_attention_success), action);
                            } else {
                                atomicBoolean.set(false);
                                String msg = dataResult.getMessage();
                                // The server's message is shown when it is present; otherwise the
                                // localized "try again" text is used.
                                progressDialog.error(TextUtils.isEmpty(msg) ? UITools.getLocaleTextResource(R.string.attention_fail_try_again) : msg, action);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the response cannot be parsed into DataResult2, the dialog still
                            // shows the success text and action passes true.
                            progressDialog.success(UITools.getLocaleTextResource(R.string.add_attention_success), action);
                        }

                    }
                });
    }
}
