package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.sled.util.Method;

/**
 * A busy dialog: a spinner over a message. success and error swap the spinner for a mark, show their message for
 * a moment, close the dialog and then run their action and the complete action.
 */
public class ProgressDialog extends Dialog {
    public static final int DEFAULT_RESULT_MILLIS = 1500;
    protected static final String[] DOTS = {"", ".", "..", "..."};

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected ProgressBar progressBar;
    protected TextView markView;
    protected TextView messageView;
    protected String message = "";
    protected boolean hasSetMessageAnim = true;
    protected int dotIndex;
    protected Method.Action completeAction;
    protected boolean finished;

    protected final Runnable dotsAnim = new Runnable() {
        @Override
        public void run() {
            dotIndex = (dotIndex + 1) % DOTS.length;
            messageView.setText(message + DOTS[dotIndex]);
            handler.postDelayed(this, 400);
        }
    };

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setMinimumWidth((int) (120 * dp));
        int pad = (int) (16 * dp);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * dp);
        box.setBackground(bg);
        progressBar = new ProgressBar(context);
        box.addView(progressBar);
        markView = new TextView(context);
        markView.setTextColor(Color.WHITE);
        markView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        markView.setVisibility(View.GONE);
        box.addView(markView);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, (int) (8 * dp), 0, 0);
        box.addView(messageView);
        setContentView(box);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    /** Whether setMessage animates dots after the message (on by default). */
    public void setHasSetMessageAnim(boolean hasSetMessageAnim) {
        this.hasSetMessageAnim = hasSetMessageAnim;
        if (!hasSetMessageAnim) {
            handler.removeCallbacks(dotsAnim);
            messageView.setText(message);
        }
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
        handler.removeCallbacks(dotsAnim);
        messageView.setText(this.message);
        if (hasSetMessageAnim && !finished) {
            dotIndex = 0;
            handler.postDelayed(dotsAnim, 400);
        }
    }

    /** Changes the text at once, without the dots. */
    public void setMessageText(String message) {
        this.message = message == null ? "" : message;
        handler.removeCallbacks(dotsAnim);
        messageView.setText(this.message);
    }

    /** Runs once the dialog has closed after success or error. */
    public void setCompleteAction(Method.Action completeAction) {
        this.completeAction = completeAction;
    }

    public void success(String message, Method.Action action) {
        success(message, DEFAULT_RESULT_MILLIS, action);
    }

    public void success(String message, int millis, Method.Action action) {
        finish("\u2713", message, millis, action);
    }

    public void error(String message, Method.Action action) {
        error(message, DEFAULT_RESULT_MILLIS, action);
    }

    public void error(String message, int millis, Method.Action action) {
        finish("\u2715", message, millis, action);
    }

    protected void finish(final String mark, final String message, final int millis, final Method.Action action) {
        // Callers report from their worker threads (LoginHelper, LoginWebConfirmFragment): the views change on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish(mark, message, millis, action);
                }
            });
            return;
        }
        finished = true;
        setMessageText(message);
        progressBar.setVisibility(View.GONE);
        markView.setText(mark);
        markView.setVisibility(View.VISIBLE);
        if (!isShowing()) {
            try {
                show();
            } catch (RuntimeException e) {
                // The window is gone (its activity finished): only the actions remain to run.
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    try {
                        dismiss();
                    } catch (RuntimeException e) {
                        // Its activity has already gone.
                    }
                }
                if (action != null)
                    action.invoke();
                if (completeAction != null)
                    completeAction.invoke();
            }
        }, millis);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(dotsAnim);
        super.dismiss();
    }
}
