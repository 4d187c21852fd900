package com.quaviro.sled.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import rx.extension.RxCountDown;

/**
 * A mobile number and an SMS code: the number with its label and clear button, the code with its "get code"
 * button, which counts down a minute once a code has been sent.
 */
public class MobileVerifyView extends LinearLayout {
    public static final int COUNTDOWN_SECONDS = 60;

    public final TextView tvMobileView;
    public final EditText mobileView;
    public final TextView delView;
    public final EditText verifyCodeView;
    public final TextView getVerifyCodeView;
    protected Disposable countdown;

    public MobileVerifyView(Context context) {
        this(context, null);
    }

    public MobileVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout mobileRow = row(context, pad);
        tvMobileView = new TextView(context);
        tvMobileView.setPadding(0, 0, pad, 0);
        mobileRow.addView(tvMobileView);
        mobileView = new EditText(context);
        mobileView.setInputType(InputType.TYPE_CLASS_PHONE);
        mobileView.setSingleLine();
        mobileRow.addView(mobileView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        delView = new TextView(context);
        delView.setText("\u2715");
        delView.setPadding(pad, 0, pad, 0);
        delView.setVisibility(INVISIBLE);
        mobileRow.addView(delView);
        LinearLayout codeRow = row(context, pad);
        verifyCodeView = new EditText(context);
        verifyCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeView.setSingleLine();
        codeRow.addView(verifyCodeView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        getVerifyCodeView = new TextView(context);
        getVerifyCodeView.setText(UITools.getLocaleTextResource(R.string.get_verify_code));
        getVerifyCodeView.setTextColor(0xFF2D7FF9);
        getVerifyCodeView.setPadding(pad, 0, 0, 0);
        codeRow.addView(getVerifyCodeView);
    }

    protected LinearLayout row(Context context, int pad) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setTvMobileView(String label) {
        tvMobileView.setText(label);
    }

    public String getMobile() {
        return mobileView.getText().toString().trim();
    }

    public String getVerifyCode() {
        return verifyCodeView.getText().toString().trim();
    }

    /** Whether one of the two fields has the focus. */
    public boolean isFocus() {
        return mobileView.hasFocus() || verifyCodeView.hasFocus();
    }

    /** Whether mobile is a mobile number; a toast says what is wrong when it is not. */
    public boolean validMobile(String mobile) {
        if (StringUtil.isNullOrWhiteSpace(mobile)) {
            Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.phone_number_cannot_be_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!PatternUtil.MOBILE_PATTERN.matcher(mobile.trim()).matches()) {
            Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.phone_number_format_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** A code was sent: the button waits a minute, counting, before it can ask again. */
    public void verifyCodeCountdown() {
        stopVerifyCodeCountdown();
        getVerifyCodeView.setEnabled(false);
        countdown = RxCountDown.countdown(0, 1, TimeUnit.SECONDS, COUNTDOWN_SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer seconds) {
                        getVerifyCodeView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.get_again), "" + seconds));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        resetButton();
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        resetButton();
                    }
                });
    }

    public void stopVerifyCodeCountdown() {
        if (countdown != null && !countdown.isDisposed())
            countdown.dispose();
        countdown = null;
        resetButton();
    }

    protected void resetButton() {
        getVerifyCodeView.setEnabled(true);
        getVerifyCodeView.setText(UITools.getLocaleTextResource(R.string.get_verify_code));
    }
}
