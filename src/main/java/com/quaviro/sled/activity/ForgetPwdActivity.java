/*
 * Password-reset request screen: it takes a user name and email, checks both are non-empty, and
 * sends them to AuthService.resetPwdByEmail on an IO thread. The Rx callbacks run on the main
 * thread and pass the outcome to mHandler as a Message whose what is REQUEST_FAIL_CODE or
 * REQUEST_SUCCESS_CODE. On success it toasts the server text, opens SubmitPwdActivity with the
 * submitted name and email, and finishes. The name and email fields are written by isPass before
 * the request and read later by the success branch, so they must not change in between.
 */
package com.quaviro.sled.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.AuthService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Description 忘记密码
 */
public class ForgetPwdActivity extends CMBaseActivity {
    /**
     * Message.what values that mHandler switches on; any other value falls to the default branch
     * and is ignored.
     */
    private static final int REQUEST_FAIL_CODE = 0;
    private static final int REQUEST_SUCCESS_CODE = 1;

    private EditText nameEt;
    private EditText emailEt;

    private TextView tipTv;
    private Button backBtn;
    private View submitView;

    private ProgressDialog mProgressDialog;

    /**
     * Trimmed values captured in isPass at submit time; the success branch forwards these, not the
     * live EditText contents.
     */
    private String name;
    private String email;

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static ForgetPwdActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_layout);

        activity = this;
    }

    @Override
    protected void initViews() {
        super.initViews();

        nameEt = (EditText) findViewById(R.id.name_et);
        emailEt = (EditText) findViewById(R.id.email_et);

        submitView = findViewById(R.id.submit_view);
        backBtn = (Button) findViewById(R.id.back_btn);

        tipTv = (TextView) findViewById(R.id.tip_tv);
        tipTv.setText(getTextValue());

        // Prefills the name only when the field is empty, using the last login name kept in
        // SharedPrefManager.
        if(TextUtils.isEmpty(nameEt.getText())) {
            nameEt.setText(SharedPrefManager.getInstance(this).getLastLoginName());
        }
    }

    /**
     * Builds the tip text as a one-character "." whose span [0,1) carries the tip icon, so the
     * icon is drawn in place of the dot, followed by the localized tip string.
     */
    private SpannableStringBuilder getTextValue() {
        //创建一个 SpannableStringBuilder对象  
        SpannableStringBuilder sb = new SpannableStringBuilder();
        //要让图片替代指定的文字就要用ImageSpan  
        //开始替换，"."处的文本会被替换成提示图标。  
        ImageSpan imgSpan = new ImageSpan(this, R.drawable.tip_icon);
        SpannableString spanString = new SpannableString(".");
        SpannableString spanString2 = new SpannableString(getText(R.string.activity_forget_pwd_tip_tv).toString());
        spanString.setSpan(imgSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        sb.append(spanString);
        sb.append(spanString2);

        return sb;
    }

    private void bindProgressDialog(String message) {
        // The dialog is created once and reused; each call resets title and message and shows it
        // again, and both handler branches dismiss it.
        if(mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(UITools.getLocaleTextResource(R.string.please_wait));
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }


    /**
     * Validates in order, name then email, after trimming, so input like "   " becomes "" and only
     * triggers a toast; a request is sent only when both are non-empty.
     */
    private void isPass() {
        name = nameEt.getText().toString().trim();
        email = emailEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(ForgetPwdActivity.this, UITools.getLocaleTextResource(R.string.username_not_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(ForgetPwdActivity.this, UITools.getLocaleTextResource(R.string.email_not_null), Toast.LENGTH_SHORT).show();
            return;
        }

        bindProgressDialog(UITools.getLocaleTextResource(R.string.requesting_data));
        submitDataThread();
    }

    private void submitDataThread() {
        // subscribeOn(io) runs the network call off the UI thread and observeOn(mainThread)
        // delivers onNext and onError on the main thread; the Disposable from onSubscribe is not
        // kept.
        AuthService.Instance.resetPwdByEmail(name, email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<DataResult<Object>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(DataResult<Object> result) {
                    Message msg = new Message();
                    // The server text from getM() becomes the message object; the success branch
                    // casts it to String.
                    msg.obj = result.getM();
                    msg.what = REQUEST_SUCCESS_CODE;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(Throwable e) {
                    Message msg = new Message();
                    // Converts the error to display text, falling back to the localized "request
                    // failed" string.
                    msg.obj = CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.request_failed_try_again));
                    msg.what = REQUEST_FAIL_CODE;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onComplete() {

                }
            });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this field, here the
     * main thread during construction.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL_CODE:
                    mProgressDialog.dismiss();
                    String message = (String) msg.obj;
                    // An empty or null failure text is replaced by the generic retry message, so
                    // the toast is never blank.
                    if(TextUtils.isEmpty(message))
                        message = UITools.getLocaleTextResource(R.string.request_failed_try_again);
                    Toast.makeText(ForgetPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_SUCCESS_CODE:
                    mProgressDialog.dismiss();
                    String result = (String) msg.obj;
                    Toast.makeText(ForgetPwdActivity.this, result, Toast.LENGTH_SHORT).show();

                    // Passes the submitted name and email on to the next step, then finishes, so
                    // Back does not return to this form.
                    Intent intent = new Intent(ForgetPwdActivity.this, SubmitPwdActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("email", email);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void initListeners() {
        super.initListeners();
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity before validating; with no network only the submit-fail
                // toast appears and no dialog is shown.
                if(NetworkUtil.checkNetwork(ForgetPwdActivity.this)) {
                    isPass();
                }else{
                    Toast.makeText(ForgetPwdActivity.this, UITools.getLocaleTextResource(R.string.submit_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back simply closes the screen without sending anything.
                finish();
            }
        });
    }

}
