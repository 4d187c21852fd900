/*
 * Shows a report form for either a blog post or a blog comment: the user types a reason, sees a
 * live character count, and sends it to the blog service. The target comes from the launching
 * intent, and a blog id takes precedence over a comment id when both are present. sendReport
 * checks the input, shows a blocking progress dialog, runs the request on an IO thread and handles
 * the reply on the main thread. The screen closes only after the user acknowledges a successful
 * report.
 */
package com.quaviro.sled.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SingleRemindDialog;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class BlogInformFragment extends CMBaseFragment implements View.OnClickListener{
    public static final String TAG = "BlogInformFragment";
    /**
     * Intent extra keys read in onCreateView2; a caller must supply at least one of them.
     */
    public static final String BLOG_ID_FLAG = "blog_id_flag";
    public static final String COMMENT_ID_ID_FLAG = "comment_id_id_flag";
    public String mBlogId;
    public String mCommentId;
    //输入内容的最大字数
    private static final int MAX_INPUT_SIZE = 500;

    //当前输入字数和输入最大字数
    private TextView mCurInputSizeView, mMaxInputSizeView;
    //举报内容输入框
    private EditText mEtReportContentView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        mBlogId = getIntent().getStringExtra(BLOG_ID_FLAG);
        mCommentId = getIntent().getStringExtra(COMMENT_ID_ID_FLAG);
        // With neither id the fragment finishes, but the layout is still inflated and returned.
        if((TextUtils.isEmpty(mBlogId) && TextUtils.isEmpty(mCommentId))){
            finish();
        }
        return inflater.inflate(R.layout.blog_inform_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mCurInputSizeView = (TextView) findViewById(R.id.size_view);
        mMaxInputSizeView = (TextView) findViewById(R.id.max_size_view);
        mEtReportContentView = (EditText) findViewById(R.id.et_report_content_view);

        // The counter starts at zero, and the maximum label shows the same limit that sendReport
        // enforces.
        mCurInputSizeView.setText("0");
        mMaxInputSizeView.setText(String.valueOf(MAX_INPUT_SIZE));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.tv_send_blog_report).setOnClickListener(this);
        mEtReportContentView.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        mEtReportContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length including spaces, while sendReport checks the
                // trimmed text. Typing 502 characters with 3 leading spaces shows 502, yet the
                // send check sees 499 and passes.
                int size = s.length();
                mCurInputSizeView.setText(String.valueOf(size));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_send_blog_report) {
            sendReport();
        } else if (viewId == R.id.btn_back) {
            finish();
        }
    }

    /**
     * 发送举报
     */
    private void sendReport() {
        // Trimming means input that is only spaces counts as empty.
        String informContent = mEtReportContentView.getText().toString().trim();

        // Empty input also resets the field and the counter, so any leftover whitespace is
        // cleared.
        if (TextUtils.isEmpty(informContent)) {
            Toast.makeText(getBaseActivity(), R.string.inform_content_not_null, Toast.LENGTH_LONG).show();
            mCurInputSizeView.setText("0");
            mEtReportContentView.setText("");
            return;
        }
        // The 500-character limit is enforced only here, at send time, on the trimmed text.
        if (informContent.length() > MAX_INPUT_SIZE) {
            Toast.makeText(getBaseActivity(), StringUtil.format(UITools.getLocaleTextResource(R.string.inform_content_no_more_than),
                    String.valueOf(MAX_INPUT_SIZE)), Toast.LENGTH_LONG).show();
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        // The dialog cannot be dismissed by the user; the success branch dismisses it, and the
        // failure paths switch it to an error message.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString2(R.string.sending_inform_content_please_wait));
        progressDialog.show();

        Observable<Object> observable;
        // A blog id wins when both ids are set, so the comment id is used only when the blog id is
        // empty.
        if(!TextUtils.isEmpty(mBlogId)){
            observable = BlogServiceV1.Instance.blogInform(mBlogId, informContent);
        }
        else{
            observable = BlogServiceV1.Instance.blogCommentInform(mCommentId, informContent);
        }
        // The request runs on an IO thread, and results come back on the main thread, where the
        // dialogs are updated.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object response) {
                        try {
                            // The response is typed only as Object, so it is serialized back to
                            // JSON with Gson and parsed again as DataResult2.
                            JSONObject resultJobj = new JSONObject(GsonFactory.getGson().toJson(response));
                            DataResult2 dataResult = GsonFactory.getGson().fromJson(resultJobj.toString(), DataResult2.class);
                            LogPrint.debug(TAG, "dataResult:" + dataResult);
                            // On success the progress dialog gives way to an acknowledgement
                            // dialog that cannot be cancelled; its button is the only way this
                            // path finishes the screen.
                            if (dataResult.isSuccess()) {
                                progressDialog.dismiss();
                                //提示已收到举报，点击后关闭页面
                                new SingleRemindDialog.Builder(getActivity())
                                        .setCancelable(false)
                                        .setMessage(UITools.getLocaleTextResource(R.string.a_tip_off_was_received_we_will_be_processed_thank_you_for_your_support))
                                        .setOnClickListener(new SingleRemindDialog.OnButtonItemClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, View view, int which) {
                                                finish();
                                            }
                                        }).create().show();
                            } else {
                                // The server's message is shown when present; otherwise the
                                // generic send failure text is used.
                                String message = dataResult.getMessage();
                                if (TextUtils.isEmpty(message)) {
                                    message = getString2(R.string.send_inform_content_fail);
                                }
                                progressDialog.error(message, null);
                            }
                        } catch (Exception e) {
                            // Exceptions while parsing the reply are only printed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Composite errors and timeouts are formatted by CustomException with
                        // different fallback texts. Every other error shows the generic send
                        // failure text.
                        if(e instanceof CompositeException){
                            progressDialog.error(CustomException.formatMessage(e, getString2(R.string.send_inform_content_fail)), null);
                        }
                        else if(e instanceof TimeoutException){
                            progressDialog.error(CustomException.formatMessage(e, getString2(R.string.problem_with_network_please_check_and_retry)), null);
                        }
                        else{
                            progressDialog.error(getString2(R.string.send_inform_content_fail), null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
