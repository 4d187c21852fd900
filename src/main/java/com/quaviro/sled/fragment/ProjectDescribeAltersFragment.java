/*
 * Lets the user edit a project's description and hands the edited text back to the calling screen.
 * Intent extras supply a topic id, the project name and the current description, which initViews
 * places in the edit box. On confirm, a topic id equal to the text "null" returns the text at once
 * with RESULT_OK. Otherwise, if the network check passes, a background thread sends the text with
 * SquareData.releaseServerData. The result is then handled on the UI thread, and the text is
 * returned only when that call yields 1.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaviro.link.business.SquareData;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.UITools;

public class ProjectDescribeAltersFragment extends CMBaseFragment implements View.OnClickListener {

    public static final int PRI_DET = 0x0101;
    private EditText adviceEt;
    private Button okBtn;
    private Button backBtn;

    /**
     * Topic id from the "topicId" extra; the literal string "null" sends onClick down the local
     * path with no server call.
     */
    private String proPicId;
    private String projectName;
    private String projectDet;
    private ProgressDialog progressDialog = null;

    private DUserModel user;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getIntent();
        proPicId = intent.getStringExtra("topicId");
        projectName = intent.getStringExtra("projectName");
        projectDet = intent.getStringExtra("projectDet");

        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_priject_de_al_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        user = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backBtn = (Button) findViewById(R.id.back_btn);
        okBtn = (Button) findViewById(R.id.ok_btn);
        adviceEt = (EditText) findViewById(R.id.advice_et);
        adviceEt.setText(projectDet);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    /**
     * Replaces each escaped double backslash with one backslash, then each escaped slash with a
     * plain slash; both are literal, not regex, replacements. Order matters: the characters \\/
     * first become \/ and then /.
     */
    public static String StrChange (String text)
    {
        text = text.replace ("\\\\", "\\");
        text = text.replace ("\\/", "/");
        return text;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.ok_btn) {
            // A topic id of "null" means the project is not yet on the server
            if (proPicId.equals("null")) {
                localreleaseServer();
            } else {
                // The network check is skipped on the local path because that path never contacts
                // the server.
                if (NetworkUtil.checkNetwork(getActivity())) {
                    releaseServer();
                } else {
                    Toast.makeText(getActivity(), R.string.problem_with_network_please_check_and_retry, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void releaseServer() {
        showLoader();
        new Thread() {
            public void run() {
                // Runs on the worker thread; 1 is the only result treated as success below.
                final int verification = SquareData.releaseServerData(proPicId, adviceEt.getText().toString(), projectName);
                // Toasts, setResult and finish must run on the main thread, so the outcome is
                // posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                        if (verification == 1) {
                            Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.modify_success), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // The edit box is read again here, so the caller receives whatever the
                            // box holds when the reply arrives.
                            intent.putExtra("projectDet",adviceEt.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(getActivity(), R.string.problem_with_network_please_check_and_retry, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Shows the success message without sending anything and returns the edited text under
     * "projectDet", the same key the server path uses.
     */
    private void localreleaseServer() {
        Toast.makeText(getActivity(), R.string.modify_success, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("projectDet",adviceEt.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    private void showLoader() {
        // With these arguments ProgressDialog.show already displays the dialog; the last true
        // makes it cancelable, so the user can dismiss it while the worker thread is still
        // running.
        progressDialog = ProgressDialog.show(getActivity(), null, getString2(R.string.data_posting), true, true);
        progressDialog.show();
    }

    /**
     * The null check lets this run even when showLoader was never called.
     */
    private void hideLoader() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
