/*
 * Provides the base screen for composing a bulletin sent from an account. It reads the account and
 * default receiver scope from the launching Intent. From them it builds the receiver JSON
 * (contactParams) and a companion Intent (mIntent) that carries the picker's label and selection.
 * Either of two picker screens can change the recipients. The OK button adds sender fields, runs
 * validate and asks for confirmation. sendMessage then runs sendMessageInThread on a background
 * thread behind a progress dialog. Subclasses supply isEmpty, validate and sendMessageInThread.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.ProgressDialog;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通告编辑页面基类
 */
public class BulletinEditFragment extends CMBaseFragment {
    public static final String FROM_TYPE_INTENT_FLAG = "from_type_intent_flag";
    public static final int DEFAULT_FROM_TYPE = -1; // 默认
    public static final int FROM_TYPE_CONTACT_ACCOUNT_CARD = 0; // 粉丝圈
    /**
     * Carries the recipient picker's state: the "text" label, the "secretRange" and the selected
     * user, group and organisation lists. initDatas builds it and initDefaultReciever fills it; it
     * is sent to the picker and replaced by the picker's result.
     */
    protected Intent mIntent;
    protected TextView contactText;
    protected View contactArrowView;
    /**
     * Receiver fields sent with the bulletin: receiveScope and, for chosen recipients, a receivers
     * array of {accountType, accountInstanceId} entries.
     */
    protected JSONObject contactParams;
    protected TextView okView;
    protected String accountId;
    protected boolean isOnlySelfOrg;
    protected DAccountModel accountModel;
    protected View contactLlyt;
    protected TextView titleView;
    protected View backView;
    protected int mFromType = DEFAULT_FROM_TYPE;
    /**
     * The last selection from the visible-range picker in the fans-card flow. It is sent back to
     * that picker, and it is null until a choice is made or after an empty result.
     */
    protected AnnouncementSelectVisibleRangeFragment.SelectVisibleRangeManagers mManagers;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when initDatas succeeds; on failure finish() has already
        // been called and no view is returned.
        if(initDatas()){
            return inflater.inflate(getResId(), null);
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Own-organisation-only mode forces scope 3, which targets the user's organisation,
        // refreshes the label from mIntent, and removes the row's listener so the choice stays
        // fixed.
        if(isOnlySelfOrg){
            try {
                initDefaultReciever(3);
                contactText.setText(mIntent.getStringExtra("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            contactLlyt.setOnClickListener(null);
        }
    }

    protected int getResId(){
        return R.layout.leader_bulletin_edit_activity;
    }

    protected boolean initDatas(){
        // Created only once, aimed at BulletinUserFragment; an existing mIntent is kept.
        if(mIntent == null){
            mIntent = NormalFragmentActivity.makeIntent(getActivity(), BulletinUserFragment.class);
        }
        Intent intent = getIntent();
        if(intent != null){
            // Read before initDefaultReciever runs, because that method checks mFromType first.
            mFromType = intent.getIntExtra(FROM_TYPE_INTENT_FLAG, DEFAULT_FROM_TYPE);
            accountId = intent.getStringExtra("accountId");
            isOnlySelfOrg = intent.getBooleanExtra("isOnlySelfOrg", false);
            accountModel = DAccountModel.getById(accountId);
            // -1 means no scope was passed; initDefaultReciever replaces it with the account's
            // default.
            int type = intent.getIntExtra("defaultReceiveScope", -1);
            try {
                initDefaultReciever(type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An unknown account id, or no launching Intent, shows a toast and closes the screen;
        // returning false keeps onCreateView2 from inflating.
        if (accountModel == null) {
            Toast.makeText(getActivity(), getString2(R.string.this_account_not_exist), Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        okView = (TextView)findViewById(R.id.ok_view);
        contactLlyt = findViewById(R.id.contact_llyt);
        titleView = (TextView)findViewById(R.id.head_bar_title_view);
        contactText = (TextView)findViewById(R.id.contact_text);
        contactArrowView = findViewById(R.id.contact_arrow_view);
        // The picker's text is the default label. The fans-card branch below overwrites it.
        contactText.setText(mIntent.getStringExtra("text"));
        if(mFromType == FROM_TYPE_CONTACT_ACCOUNT_CARD){
            contactText.setText(getString2(R.string.microblog_card_activity_fans_tv));
        }else {
            contactText.setText(mIntent.getStringExtra("text"));
        }

        // Fan-confined accounts override any earlier choice. receiveScope becomes 1 and the label
        // reads as fans. The arrow becomes INVISIBLE but keeps its space, and initListeners also
        // drops the row's listener.
        if(accountModel.isConfineFans()) {
            try {
                if (contactParams == null) {
                    contactParams = new JSONObject();
                }
                contactParams.put("receiveScope", 1);
                contactText.setText(getString2(R.string.microblog_card_activity_fans_tv));
                contactArrowView.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // A label equal to the no-choice string means nobody was picked, so sending
                    // stops before any field is added.
                    if(mIntent.getStringExtra("text") != null && mIntent.getStringExtra("text").equals(getString2(R.string.no_choice))) {
                        Toast.makeText(getActivity(), getString2(R.string.please_select_contact), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The sender goes in as accountType 3 with the account's name and id.
                    // Receivers use 0 for users, 1 for groups and 2 for organisations.
                    contactParams.put("name", accountModel.getName());
                    contactParams.put("accountType", 3);
                    contactParams.put("accountInstanceId", accountId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // validate() returns null when the form can be sent; any other string is shown as
                // a toast instead of the confirm dialog.
                String error = validate();
                if (error == null) {
                    showConfirmDialog();
                } else {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        contactLlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fans-card entry uses the visible-range picker and returns before the general
                // path.
                if(mFromType == FROM_TYPE_CONTACT_ACCOUNT_CARD) {
                    ArrayList<AnnouncementSelectVisibleRangeFragment.SelectVisibleRangeManagers> managerses = new ArrayList<>();
                    Intent intent = NormalFragmentActivity.makeIntent(getBaseActivity(), AnnouncementSelectVisibleRangeFragment.class);

                    // The previous selection, possibly null, goes out as a one-element list under
                    // custom_list_flag, the key the result is read from.
                    managerses.add(mManagers);
                    intent.putParcelableArrayListExtra("custom_list_flag", managerses);
                    intent.putExtra("account_id_flag", accountId);
                    startActivityForResult(intent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            LogPrint.debug("", "ddd");
                            if (resultCode == Activity.RESULT_OK && data != null) {
                                ArrayList<AnnouncementSelectVisibleRangeFragment.SelectVisibleRangeManagers> customList = data.getParcelableArrayListExtra("custom_list_flag");
                                // An empty or missing list clears mManagers but keeps
                                // contactParams and the label. Otherwise the first element, if
                                // non-null, replaces both.
                                if (customList == null || customList.isEmpty()) {
                                    mManagers = null;
                                    return;
                                }
                                mManagers = customList.get(0);
                                if (mManagers == null) {
                                    return;
                                }
                                contactParams = mManagers.getSelectParam();
                                contactText.setText(mManagers.getDisplayName());
                            }
                        }
                    });
                    return;
                }

                // The same mIntent, holding the current label, range and selections, is reused as
                // the request, so the picker opens with the previous choice.
                mIntent.setClass(getActivity(), NormalFragmentActivity.class);
                mIntent.putExtra("class", BulletinUserFragment.class);
                startActivityForResult(mIntent, Objects.requireNonNull(getBaseActivity()).new ActivityResultAction(){
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if(resultCode == Activity.RESULT_OK){
                            // On RESULT_OK the result Intent replaces mIntent wholesale, so the
                            // next picker opening and getParamsFromIntent read the new selection.
                            mIntent = data;
                            contactParams = getParamsFromIntent();
                            contactText.setText(data.getStringExtra("text"));
                        }
                    }
                });
            }
        });
        // Set after the listener above, so this null replaces it and the fans scope forced in
        // initViews stays fixed.
        if(accountModel.isConfineFans()) {
            contactLlyt.setOnClickListener(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Data judged empty closes at once; otherwise a dialog asks first, and finish() is called
        // from its action.
        if(isEmpty()){
            finish();
        }else{
            new CommonDialog(getActivity()).showCommonDialog(
                    getString2(R.string.return_hint),
                    getString2(R.string.lose_noice_data),
                    new Method.Action1<String>() {
                        @Override
                        public void invoke(String p) {
                            finish();
                        }
                    });
        }
    }

    /**
     * 检测是否为空
     */
    protected boolean isEmpty(){
        // The base form always counts as empty, so back closes it without asking.
        return true;
    }

    /**
     * 检测是否能提交
     */
    protected String validate(){
        // The base class accepts every form.
        return null;
    }

    protected void showConfirmDialog(){
        // The confirm text includes the current recipient label, and sending starts only from the
        // dialog's action.
        new CommonDialog(getActivity()).showCommonDialog(getString2(R.string.send_noice), StringUtil.format(getString2(R.string.will_send_noice), contactText.getText()),
                new Method.Action1<String>() {
                    @Override
                    public void invoke(String p) {
                        sendMessage();
                    }
                });
    }

    protected void sendMessage(){
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.data_posting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The send runs on a new thread, off the UI thread. On success the dialog's callback sets
        // RESULT_OK and closes the screen; on failure a retry message shows and the screen stays
        // open.
        new Thread(){
            @Override
            public void run() {
                if(sendMessageInThread()){
                    progressDialog.success(getString2(R.string.send_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }else {
                    progressDialog.error(getString2(R.string.release_fail_retry), null);
                }
            }
        }.start();
    }

    /**
     * 新线程发送消息，此处处理发送逻辑
     * @return true 发送成功 false 发送失败
     */
    protected boolean sendMessageInThread(){
        // Returns false, so the base sendMessage always reports failure.
        return false;
    }

    /**
     * 初始化默认接受的人
     */
    protected void initDefaultReciever(int value) throws JSONException {
        // Created here when missing, because initDatas calls this before initViews touches
        // contactParams.
        if(contactParams == null)
            contactParams = new JSONObject();
        // The fans-card entry gets receiveScope 1 whatever value was passed, and mIntent is left
        // untouched.
        if(mFromType == FROM_TYPE_CONTACT_ACCOUNT_CARD){
            contactParams.put("receiveScope", 1);
            return;
        }
        // With no account, -1 stays -1 and reaches the default case. With an account default of 0,
        // it selects the ALL branch.
        if (value == -1 && accountModel != null) {
            value = accountModel.getDefaultReceiveScope();
        }
        switch (value) {
            case 0: { // 所有人
                contactParams.put("receiveScope", BulletinUserFragment.SecretRange.ALL.getValue());
                mIntent.putExtra("text", BulletinUserFragment.SecretRange.ALL.getText());
                mIntent.putExtra("secretRange", BulletinUserFragment.SecretRange.ALL);
                break;
            }
            // Cases 4 and 2 set identical values: the SELECTED scope, the this-department label
            // and OWNORG as the picker range, with no receivers array.
            case 4: { // 指定人
                contactParams.put("receiveScope", BulletinUserFragment.SecretRange.SELECTED.getValue());
                mIntent.putExtra("text", getString2(R.string.this_department_user));
                mIntent.putExtra("secretRange", BulletinUserFragment.SecretRange.OWNORG);
                break;
            }
            case 2: { //部门人员
                contactParams.put("receiveScope", BulletinUserFragment.SecretRange.SELECTED.getValue());;
                mIntent.putExtra("text", getString2(R.string.this_department_user));
                mIntent.putExtra("secretRange", BulletinUserFragment.SecretRange.OWNORG);
                break;
            }
            // Scope 3 names the logged-in user's organisation twice: in mIntent's
            // selectedOrganization list for the picker, and as one accountType 2 receiver under
            // the SELECTED scope.
            case 3: { //自定义自己
                mIntent.putExtra("text", BulletinUserFragment.SecretRange.OWNORG.getText());
                mIntent.putExtra("secretRange", BulletinUserFragment.SecretRange.OWNORG);
                ArrayList<String> selectedOrganization_list = new ArrayList<>();
                selectedOrganization_list.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getOrgId());
                mIntent.putExtra("selectedOrganization", selectedOrganization_list);
                JSONArray receivers = new JSONArray();
                JSONObject newOrg = new JSONObject();
                newOrg.put("accountType", 2);
                newOrg.put("accountInstanceId", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getOrgId());
                receivers.put(newOrg);
                contactParams.put("receivers", receivers);
                contactParams.put("receiveScope", BulletinUserFragment.SecretRange.SELECTED.getValue());
                break;
            }
            // Any other value, including an unresolved -1, uses the ATTENT range.
            default: {
                contactParams.put("receiveScope", BulletinUserFragment.SecretRange.ATTENT.getValue());
                mIntent.putExtra("text", BulletinUserFragment.SecretRange.ATTENT.getText());
                mIntent.putExtra("secretRange", BulletinUserFragment.SecretRange.ATTENT);
                break;
            }
        }
    }

    /**
     * 从Intent 中获取receiver参数
     */
    protected JSONObject getParamsFromIntent(){
        // A fresh object is built, so fields from the previous contactParams do not carry over.
        JSONObject params = new JSONObject();
        ArrayList<SelectorModel> selectedUser = (ArrayList<SelectorModel>) mIntent.getSerializableExtra("selectedUser");
        ArrayList<String> selectedGroup = mIntent.getStringArrayListExtra("selectedGroup");
        ArrayList<String> selectedOrganization = mIntent.getStringArrayListExtra("selectedOrganization");
        BulletinUserFragment.SecretRange secretRange = (BulletinUserFragment.SecretRange) mIntent.getSerializableExtra("secretRange");
        try {
            params.put("receiveScope", secretRange.getValue());
            // SELECTED adds one receiver per chosen user, group and organisation; two users and
            // one group give three entries. Ranges such as ALL or ATTENT send only receiveScope.
            if(secretRange == BulletinUserFragment.SecretRange.SELECTED){
                JSONArray receivers = new JSONArray();
                for(SelectorModel userModel : selectedUser){
                    JSONObject newOrg = new JSONObject();
                    newOrg.put("accountType", 0);
                    newOrg.put("accountInstanceId", userModel.getId());
                    receivers.put(newOrg);
                }
                for(String id : selectedGroup){
                    JSONObject newOrg = new JSONObject();
                    newOrg.put("accountType", 1);
                    newOrg.put("accountInstanceId", id);
                    receivers.put(newOrg);
                }
                for(String id : selectedOrganization){
                    JSONObject newOrg = new JSONObject();
                    newOrg.put("accountType", 2);
                    newOrg.put("accountInstanceId", id);
                    receivers.put(newOrg);
                }
                params.put("receivers", receivers);
            } else if(secretRange == BulletinUserFragment.SecretRange.OWNORG) {
                // OWNORG overwrites the receiveScope put above with SELECTED and adds the user's
                // organisation as the only receiver.
                params.put("receiveScope", BulletinUserFragment.SecretRange.SELECTED.getValue());
                JSONArray receivers = new JSONArray();
                JSONObject newOrg = new JSONObject();
                newOrg.put("accountType", 2);
                newOrg.put("accountInstanceId", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getOrgId());
                receivers.put(newOrg);
                params.put("receivers", receivers);
            }
        } catch (JSONException e) {
            // A JSON failure is only logged, and whatever was filled so far is returned.
            e.printStackTrace();
        }
        return params;
    }
}
