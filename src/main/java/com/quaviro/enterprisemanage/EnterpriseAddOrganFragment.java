/*
 * Screen for creating a new organization under a chosen parent, plus a static helper that re-syncs
 * contact data in the background. The parent comes from the launching intent, and the user can
 * replace it through a single-select contact picker. Saving checks that a name was entered, shows
 * a blocking progress dialog, and sends the request on an IO thread. Results are handled on the
 * main thread. On success the screen starts an organization sync through syncUserOrOrgin, and that
 * dialog's success message appears only once the sync task finishes.
 */
package com.quaviro.enterprisemanage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.ContactUserOrgRelationSync;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.LabelInputView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SelectInputView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EnterpriseAddOrganFragment extends CMBaseFragment implements View.OnClickListener {

    private static final String TAG = "EnterpriseAddOrganFragment";
    private Button mBtnSaveOrganView;

    public static final String INTENT_PARENT_ORGAN_MODEL_FLAG = "intent_parent_organ_model_flag";
    public static final String INTENT_PARENT_ORGAN_ID_FLAG = "intent_parent_organ_id_flag";
    private String mParentOrganId;
    private DOrganizationModel mParentOrganModel;
    private LabelInputView mOrganNameView;
    private LabelInputView mOrganEmailView;
    private LabelInputView mOrganPhoneView;
    private SelectInputView mParentOrganView;
    private String mParentOrganName;
    private ProgressDialog mProgressDialog;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The id extra is tried first against local data. The serialized model extra is used only
        // when the id is empty or unknown. Only mParentOrganId is sent on save; the model just
        // supplies the displayed parent name.
        mParentOrganId = getIntent().getStringExtra(INTENT_PARENT_ORGAN_ID_FLAG);
        if(!TextUtils.isEmpty(mParentOrganId))mParentOrganModel = DOrganizationModel.getById(mParentOrganId);
        if(mParentOrganModel==null) mParentOrganModel = (DOrganizationModel) getIntent().getSerializableExtra(INTENT_PARENT_ORGAN_MODEL_FLAG);

        return inflater.inflate(R.layout.enterprise_add_organ_fragment_layout,null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mOrganNameView = (LabelInputView) findViewById(R.id.liv_organ_name_enterprise_add_organ);
        mOrganEmailView = (LabelInputView) findViewById(R.id.liv_email_organ_enterprise_organ_edit);
        mOrganPhoneView = (LabelInputView) findViewById(R.id.liv_phone_organ_enterprise_organ_edit);
        mParentOrganView = (SelectInputView) findViewById(R.id.siv_parent_organ_enterprise_add_organ);
        mBtnSaveOrganView = (Button) findViewById(R.id.btn_save_enterprise_add_organ);

        // With no parent model, the label shows the logged-in user's enterprise short name
        // instead.
        if(mParentOrganModel!=null){
            mParentOrganView.setText(mParentOrganModel.getName());
        }else{
            mParentOrganView.setText(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getEShortName());
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        mParentOrganView.setOnClickListener(this);
        mBtnSaveOrganView.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The picker and the save button are matched by view identity, and back is matched by
        // resource id.
        if(mParentOrganView.equals(v)){

            // The picker is configured for single selection that offers the user's own enterprise
            // and leaves out recent chat conversations.
            IContactApi.SelectorParamContext sp = new IContactApi.SelectorParamContext();
            sp.setDataType(4);
            sp.setTitle(getString2(R.string.please_choose_organization));
            sp.setHasSelfEnterprise(true);
            sp.setHasLatelyChatConversation(false);
            Intent intent = ModuleApiManager.getContactApi().makeContact2SingleSelectorIntent(getBaseActivity(), sp, new IContactApi.OnSingleSelectedListener() {
                @Override
                public boolean onSelected(Activity contactSelectorActivity, String id, String name, Object model) {
                    LogPrint.debug(TAG,"model:"+model);
                    mParentOrganName = name;
                    mParentOrganView.setText(mParentOrganName);
                    // Picking an organization stores its id. Picking an enterprise clears the id,
                    // so the new organization is sent with a null parent. Any other model type
                    // changes the label but keeps the previous id.
                    if(model instanceof DOrganizationModel){
                        mParentOrganId = id;
                    }else if(model instanceof DEnterpriseModel){
                        mParentOrganId = null;
                    }
                    return false;
                }
            });
            getBaseActivity().startActivity(intent);

        }else if(mBtnSaveOrganView.equals(v)){
            // The keyboard is hidden before the progress dialog covers the screen.
            InputMethodManager.hideSoftInputFromWindow();
            handleCreateOrgan();
        }else {
            int id = v.getId();
            if(id==R.id.btn_back){
                InputMethodManager.hideSoftInputFromWindow();
                finish();
            }
        }
    }


    private void handleCreateOrgan(){

        String organName = mOrganNameView.getText();
        // A null or empty name shows a toast and returns before any dialog or network call.
        if(TextUtils.isEmpty(organName)){
            BaseApplication.Instance.postToast(getString2(R.string.org_name_cannot_be_empty),0);
            return;
        }

        // A fresh, non-cancelable dialog is kept in a field so the async callbacks below can reach
        // it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString2(R.string.please_wait_while_adding));
        mProgressDialog.show();

        // The request runs on the IO scheduler and results are observed on the main thread, so
        // dialog and view updates happen on the UI thread.
        ContactService.Instance.orgAdd(organName,mParentOrganId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult<Object> objectDataResult) {

                        LogPrint.debug(TAG,"objectDataResult:"+objectDataResult);

                        // A null result is reported with the generic failure text.
                        if(objectDataResult==null){
                            mProgressDialog.error(getString2(R.string.add_fail), null);
                        }else{
                            if(objectDataResult.isS()){
                                // The completion action is only registered here; the dialog runs
                                // it. It notifies observers of the organization content URI and
                                // clears the name field so another organization can be entered.
                                mProgressDialog.setCompleteAction(new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        Uri uri = ContentProvider.createDUri(DOrganizationModel.class,null);
                                        BaseApplication.Instance.getContentResolver().notifyChange(uri,null);
                                        mOrganNameView.setText("");
                                    }
                                });
                                // The dialog stays open during the sync, and its success message
                                // is the server's message or, when that is empty, the "already
                                // added" text.
                                syncUserOrOrgin(SYNC_ORG_DATA,TextUtils.isEmpty(objectDataResult.getM())?
                                        getString2(R.string.already_added):objectDataResult.getM(),mProgressDialog);
                            }else{
                               // A non-success result shows the server's message or, when that is
                               // empty, the generic failure text.
                               mProgressDialog.error(TextUtils.isEmpty(objectDataResult.getM())?getString2(R.string.add_fail):objectDataResult.getM(),
                                       null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        LogPrint.debug(TAG,"onError");

                        // formatMessage takes the generic failure text as its fallback for the
                        // error.
                        mProgressDialog.error(CustomException.formatMessage(e,getString2(R.string.add_fail)),null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * These values pick a branch in syncUserOrOrgin. Any other value runs no sync but still
     * reports success.
     */
    public static final int SYNC_USER_DATA = 0;
    public static final int SYNC_ORG_DATA = 1;
    public static final int SYNC_ORG_RELAT_DATA = 2;
    public static final int SYNC_USER_AND_ORG_DATA = 3;
    public static final int SYNC_USER_AND_ORG_RELAT_DATA = 4;

    /**
     * Runs on the application thread pool via executeOnExecutor. Each sync call has its own try
     * block, so one failure does not stop the next, and failures are only printed. doInBackground
     * always returns true, and onPostExecute runs on the main thread.
     */
    public static void syncUserOrOrgin(final int dataType, final String msg, final ProgressDialog progressDialog){
        new AsyncTask<Integer, Long, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected Boolean doInBackground(Integer... params) {

                if (dataType == SYNC_USER_DATA) {
                    try {
                        ModuleApiManager.getContactApi().syncUserData();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                } else if (dataType == SYNC_ORG_DATA) {
                    try {
                        ModuleApiManager.getContactApi().syncOrganizationData(true);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                } else if (dataType == SYNC_USER_AND_ORG_DATA) {

                    try {
                        ModuleApiManager.getContactApi().syncUserData();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    try {
                        ModuleApiManager.getContactApi().syncOrganizationData(true);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    try {
                        ModuleApiManager.getContactApi().syncOrganizationData(true);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                } else if (dataType == SYNC_ORG_RELAT_DATA) {
                    try {
                        ContactUserOrgRelationSync.syncData(null);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                } else if (dataType == SYNC_USER_AND_ORG_RELAT_DATA) {
                    // User data is synced first, then user-organization relations.
                    try {
                        ModuleApiManager.getContactApi().syncUserData();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    try {
                        ContactUserOrgRelationSync.syncData(null);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

                // A null dialog allows a silent sync. When a dialog is given, it shows success
                // even if a sync step threw.
                if(progressDialog!=null)progressDialog.success(msg,null);

                super.onPostExecute(aBoolean);
            }
        }.executeOnExecutor(BaseApplication.Instance.getThreadPool());
    }


}
