/*
 * Sends a friend request to the user passed in the intent extra "model", with a note of at most
 * MAX_SIZE characters prefilled with the i_am text and the logged-in user's name. A text watcher
 * keeps sizeView showing the current length beside maxSizeView. submit posts the request through
 * ContactService on an io thread and handles the reply on the main thread. On success it saves a
 * local ApplyFriendUserModel record and closes with RESULT_OK after the success dialog; on failure
 * the dialog shows the error and the screen stays open.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class ContactApplyFriendFragment extends CMBaseFragment {
    protected View backView;
    protected View okView;
    protected EditText markView;
    protected TextView maxSizeView;
    protected TextView sizeView;
    protected DUserModel userModel;
    /**
     * Used both as the input LengthFilter in initViews and as the check in submit.
     */
    protected static final int MAX_SIZE=25;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_apply_friend_activity, null);
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The intent must carry a DUserModel under "model"; submit and onNext read its id and
        // name.
        userModel = (DUserModel)getIntent().getSerializableExtra("model");
        maxSizeView.setText(MAX_SIZE+"");
        markView.setText("");
        // The greeting is formatted from i_am with the logged-in user's name and still passes
        // through the 25-character length filter.
        ViewUtil.insertText(markView, StringUtil.format(getString2(R.string.i_am),
                ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName()));
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager.hideSoftInputFromWindow();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);
        markView = (EditText)findViewById(R.id.mark_view);
        sizeView = (TextView)findViewById(R.id.size_view);
        maxSizeView = (TextView)findViewById(R.id.max_size_view);
        // LengthFilter counts chars, the same measure as length() in the watcher and in submit:
        // with 25 chars in the field, a 26th is dropped.
        markView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_SIZE)});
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
                submit();
            }
        });

        markView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the full length after every edit, e.g. "3" for "abc".
                sizeView.setText(s.toString().length()+"");
            }
        });
    }

    protected void submit() {
        String content = markView.getText().toString();
        // Guards against text over MAX_SIZE: it shows not_beyond_words_length formatted with 25
        // and sends nothing.
        if(content.length()>MAX_SIZE) {
            BaseApplication.Instance.postToast(StringUtil.format(getString2(R.string.not_beyond_words_length), MAX_SIZE), 0);
            return;
        }
        // The user cannot cancel the dialog; only the success or error call below changes it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.being_apply_add));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The request runs on Schedulers.io() and its callbacks run on the main thread, where the
        // dialog and views are touched.
        ContactService.Instance.addFriend(userModel.getUserId(), content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult<Object> dataResult) {
                        // Local record of the sent request: receiver is false, the date is now,
                        // and the content is the note that was sent.
                        ApplyFriendUserModel applyFriendModel=new ApplyFriendUserModel();
                        applyFriendModel.setTargetUserId(userModel.getUserId());
                        applyFriendModel.setTargetUserName(userModel.getName());
                        applyFriendModel.setCreatedDate(new Date());
                        applyFriendModel.setContent(content);
                        applyFriendModel.setReceiver(false);
                        applyFriendModel.save();
                        // setResult and finish run only from the success callback, so the caller
                        // gets RESULT_OK after the dialog's success step.
                        progressDialog.success(getString2(R.string.send_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The message is formatted from the exception with apply_fail passed as
                        // the default text; nothing is saved and the screen stays open.
                        progressDialog.error(CustomException.formatMessage(e, getString2(R.string.apply_fail)), null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
