/*
 * Collects free-text feedback and sends it together with the logged-in user's name. Blank input
 * and a failed network check each show a toast instead of sending. The send runs on a worker
 * thread behind a progress dialog that cannot be cancelled. On success the dialog's action closes
 * the keyboard and the screen; on failure it shows the exception message.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaviro.link.business.SettingBusiness;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.view.ProgressDialog;

/**
 * 意见反馈
 */
public class AdviceFragment extends CMBaseFragment implements View.OnClickListener {

    private ImageView backImg; //返回
    private ImageView okImg; //确定
    private EditText adviceEt; //意见输入框
    private DUserModel user;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_about_advice_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user is read once when the view is created, so its name is ready when OK is tapped.
        user = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backImg = (ImageView) findViewById(R.id.back_img);
        okImg = (ImageView) findViewById(R.id.ok_img);
        adviceEt = (EditText) findViewById(R.id.advice_et);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backImg.setOnClickListener(this);
        okImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {       // 返回
            InputMethodManager.hideSoftInputFromWindow();
            finish();
        } else if (id == R.id.ok_img) {  // 确定
            // Text that is only whitespace counts as empty.
            if (!adviceEt.getText().toString().trim().equals("")) {
                if(NetworkUtil.checkNetwork(getActivity())){
                    try {
                        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString2(R.string.data_posting));
                        // Not cancelable, so the user cannot dismiss the dialog while the request
                        // is running.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // sendAdvice is a blocking call, so it runs off the main thread.
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    SettingBusiness.sendAdvice(user.getName(),adviceEt.getText().toString());
                                    // The screen closes only through this action, after the
                                    // success message is shown.
                                    progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            progressDialog.dismiss();
                                            InputMethodManager.hideSoftInputFromWindow();
                                            finish();
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                    // The error is shown in the same dialog with no follow-up
                                    // action, and the screen stays open.
                                    progressDialog.error(e.getMessage(), null);
                                }
                            }
                        }.start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.problem_with_network_please_check_and_retry, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.feedback_information_can_not_empty, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
