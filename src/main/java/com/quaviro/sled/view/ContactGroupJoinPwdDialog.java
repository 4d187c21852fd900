/*
 * Shows a dialog where the user types a group join code into a hidden EditText while a row of
 * character boxes mirrors each typed character. Every text change redraws the boxes; once the code
 * fills all boxes it is sent to the group lookup service, and any shorter edit cancels the lookup
 * in flight. A successful lookup for a group the current user is not already in opens the join
 * screen with the code and the group, dismisses the dialog and then runs the optional success
 * action. The loadSub subscription is the shared state that loadCancel and dismiss tear down.
 */
package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.ContactGroupJoinPwdFragment;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ContactGroupJoinPwdDialog extends Dialog {

    protected EditText inputView;
    protected ViewGroup pwdCharsLayout;
    /**
     * Boxes in list order, one per code position; the list size is the required code length,
     * because a lookup starts only when the typed text is exactly this long.
     */
    protected List<FrameLayout> pwdCharViewList;
    protected TextView errorView;
    protected View loadingView;
    protected View cancelView;
    /**
     * Optional callback run after the join screen has been started; when null, nothing extra
     * happens.
     */
    protected Method.Action successAction;

    public ContactGroupJoinPwdDialog(@NonNull Context context) {
        super(context);
        initialize();
    }

    public ContactGroupJoinPwdDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initialize();
    }

    protected ContactGroupJoinPwdDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initialize();
    }

    /**
     * Shared by every constructor: builds the views, wires the listeners and resets the UI to an
     * empty code with no error or loading indicator shown.
     */
    protected void initialize() {
        Window window = getWindow();
        // A fully transparent colour (ARGB 0), so only the inflated layout's own shapes are
        // visible.
        Drawable transparent = new ColorDrawable(0);
        window.setBackgroundDrawable(transparent);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.contact_group_join_pwd_dialog, null);
        this.setContentView(contentView);

        pwdCharsLayout = (ViewGroup)findViewById(R.id.pwd_chars_layout);
        inputView = (EditText)findViewById(R.id.input_view);
        errorView = (TextView)findViewById(R.id.error_view);
        loadingView = (View)findViewById(R.id.loading_view);
        cancelView = (View)findViewById(R.id.cancel_view);

        // The real EditText stays cursorless because the boxes act as the visible input.
        inputView.setCursorVisible(false);
        pwdCharViewList = ViewUtil.findViewsByType(pwdCharsLayout, FrameLayout.class);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pwd = editable.toString();
                setPwdChars(pwd);
                // Example: with four boxes, typing the fourth character starts the lookup;
                // deleting one afterwards goes to loadCancel, which disposes the request and
                // clears any error text.
                if (pwd.length() == pwdCharViewList.size()) {
                    loadGroupByJoinCode(pwd);
                } else {
                    loadCancel();
                }
            }
        });
        // Tapping anywhere on the dialog content brings the keyboard back for the hidden input.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager.showSoftInput(inputView);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactGroupJoinPwdDialog.this.dismiss();
            }
        });

        // Draws every box empty, with box 0 marked as the next position.
        setPwdChars("");
        errorView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void dismiss() {
        // The pending lookup is disposed first so its callbacks do not update views of a dismissed
        // dialog.
        loadCancel();
        super.dismiss();
        // The keyboard is hidden 500 ms later, and any Throwable from that call is printed and
        // swallowed.
        BaseApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager.hideSoftInputFromWindow();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Box i shows character i of pwd; boxes past the end show the empty marker, where the box at
     * index pwd.length() gets the first colour and later ones the second. Example: "ab" with four
     * boxes fills boxes 0 and 1, marks box 2 and dims box 3. Characters beyond the box count are
     * not drawn, and a full code leaves no box marked.
     */
    protected void setPwdChars(String pwd) {
        int index = 0;
        for (ViewGroup pwdCharView : pwdCharViewList) {
            TextView textView = (TextView) pwdCharView.findViewById(R.id.text_view);
            View emptyView = (View) pwdCharView.findViewById(R.id.empty_view);
            if (index < pwd.length()) {
                char c = pwd.charAt(index);
                textView.setText(String.valueOf(c));
                textView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setBackgroundColor(index == pwd.length() ? 0xFF4CA4FE : 0xFFC3C4C6);
            }

            index++;
        }
    }

    /**
     * Current join-code lookup; replaced on each new lookup and disposed by loadCancel.
     */
    protected Disposable loadSub;
    protected void loadGroupByJoinCode(final String pwd) {
        // Cancels any earlier request so only the latest full code can finish and open the join
        // screen.
        loadCancel();
        loadingView.setVisibility(View.VISIBLE);
        // The request is subscribed on the io scheduler, and its result or error, including the
        // membership check below, is delivered on the main thread where the views are updated.
        loadSub = UamApiService.Instance.getGroupByJoinCode(pwd)
                .map(new Function<DataResult2<DGroupModel>, DGroupModel>() {
                    @Override
                    public DGroupModel apply(DataResult2<DGroupModel> dataResult2) throws Exception {
                        DGroupModel model = dataResult2.getData();
                        // A group that already contains the logged-in user is turned into an
                        // error, so it takes the error path with a localized message instead of
                        // opening the join screen.
                        if (model.hasUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
                            throw new CustomException(
                                    UITools.getString(R.string.you_are_in_the_group)
                            );

                        return model;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DGroupModel>() {
                    @Override
                    public void accept(DGroupModel model) throws Exception {
                        loadingView.setVisibility(View.INVISIBLE);
                        startJoinActivity(pwd, model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.INVISIBLE);
                        // The shown text is built by CustomException.formatMessage from the
                        // throwable, with a fixed fallback string passed in.
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(
                                CustomException.formatMessage(
                                        throwable, "获取数据失败！")
                        );
                    }
                }
        );
    }

    /**
     * Works when no lookup exists or it has already finished; it also hides the loading and error
     * views, so editing the code clears an old error.
     */
    protected void loadCancel() {
        if (loadSub != null && !loadSub.isDisposed())
            loadSub.dispose();
        loadingView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Passes the code under "password" and the group under "model" to the activity hosting the
     * join fragment, then dismisses before running the success action.
     */
    protected void startJoinActivity(String pwd, DGroupModel model) {
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactGroupJoinPwdFragment.class);
        intent.putExtra("password", pwd);
        intent.putExtra("model", model);
        getContext().startActivity(intent);
        this.dismiss();

        if (successAction != null)
            successAction.invoke();
    }

    public void setSuccessAction(Method.Action successAction) {
        this.successAction = successAction;
    }

    /**
     * Static entry point that creates and shows the dialog; focus and the keyboard are requested
     * 500 ms after show() returns, on the UI handler.
     */
    public static void show(Context context, Method.Action successAction) {
        ContactGroupJoinPwdDialog dialog = new ContactGroupJoinPwdDialog(context);
        dialog.setSuccessAction(successAction);
        dialog.show();
        BaseApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.inputView.requestFocus();
                InputMethodManager.showSoftInput(dialog.inputView);
            }
        }, 500);
    }
}
