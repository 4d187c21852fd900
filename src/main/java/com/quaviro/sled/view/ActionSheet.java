package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;

/**
 * A sheet of choices rising from the bottom, over a cancel button, on a dimmed cover of the whole window. A
 * choice calls the item action with its index in texts (the sheet stays until the caller hides it); cancel,
 * going back or, when cancelable, tapping the cover asks the cancel function (hidden unless it answers false).
 * Shown from code, it adds itself to the activity's window; placed in a layout, it shows and hides in place.
 */
public class ActionSheet extends FrameLayout {
    protected LinearLayout itemsLayout;
    protected TextView cancelButton;
    protected Method.Func<Boolean> cancelAction;
    protected boolean cancelable = true;
    protected boolean addedToWindow;

    public ActionSheet(Context context) {
        this(context, null);
    }

    public ActionSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float dp = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
        setFocusableInTouchMode(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable)
                    cancel();
            }
        });
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFEEEEEE);
        panel.setClickable(true);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        panel.addView(itemsLayout);
        cancelButton = createItem(UITools.getLocaleTextResource(R.string.cancel));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * dp));
        lp.topMargin = (int) (6 * dp);
        panel.addView(cancelButton, lp);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    protected TextView createItem(String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(17);
        item.setTextColor(0xFF333333);
        item.setBackgroundColor(Color.WHITE);
        return item;
    }

    protected void cancel() {
        if (cancelAction == null || !Boolean.FALSE.equals(cancelAction.invoke()))
            hide();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                cancel();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    /** Replaces the choices; hides[i] true leaves texts[i] out (its index stays i). */
    public void reset(String[] texts, boolean[] hides, final Method.Action1<Integer> itemAction, boolean cancelable) {
        float dp = getResources().getDisplayMetrics().density;
        this.cancelable = cancelable;
        itemsLayout.removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            if (hides != null && i < hides.length && hides[i])
                continue;
            if (itemsLayout.getChildCount() > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(0xFFDDDDDD);
                itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            final int index = i;
            TextView item = createItem(texts[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemAction != null)
                        itemAction.invoke(index);
                }
            });
            itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * dp)));
        }
    }

    public void show(String[] texts, boolean[] hides, Method.Action1<Integer> itemAction, Method.Func<Boolean> cancelAction, boolean cancelable) {
        this.cancelAction = cancelAction;
        reset(texts, hides, itemAction, cancelable);
        if (getParent() == null && getContext() instanceof Activity) {
            ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addedToWindow = true;
        }
        setVisibility(VISIBLE);
        requestFocus();
    }

    public void show(String[] texts, Method.Action1<Integer> itemAction, boolean cancelable) {
        show(texts, null, itemAction, null, cancelable);
    }

    public void show(String[] texts, Method.Action1<Integer> itemAction) {
        show(texts, null, itemAction, null, true);
    }

    public void hide() {
        setVisibility(GONE);
        if (addedToWindow && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            addedToWindow = false;
        }
    }
}
