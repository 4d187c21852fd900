/*
 * Base for form items that show their value in a text view and open a picker when tapped;
 * subclasses supply the picker through onChoice. When editable, a tap focuses the item, hides the
 * soft keyboard and calls onChoice. When read-only, a tap only shows the full text in a dialog if
 * the text is cut off. After a value is set, the value's width is limited when the item name
 * wraps.
 */
package com.quaviro.sled.form.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ViewUtil;

public abstract class ChoiceFormItemView extends BaseFormItemView {
    public ChoiceFormItemView(Context context) {
        super(context);
    }

    protected TextView textView;

    @Override
    public View createContentView() {
        View contentView = layoutInflater.inflate(R.layout.form_item_choice_view, null);
        textView = (TextView) contentView.findViewById(R.id.text_view);
        // The listener is set on the whole item, not just the text view, so a tap anywhere on the
        // item triggers the choice.
        setOnClickListener(choiceListener);
        return contentView;
    }

    @Override
    public void setting(BaseFormItemModel model) throws Exception {
        super.setting(model);
        // The summary becomes the hint, which shows while no value text is set.
        if (!TextUtils.isEmpty(model.getSummary())) {
            textView.setHint(model.getSummary());
        }
    }

    @Override
    public void readOnly() {
        super.readOnly();
        // The text view loses focus and its key and touch handlers. Taps on the item still reach
        // choiceListener, which takes its read-only branch.
        textView.setFocusable(false);
        textView.setOnTouchListener(null);
        textView.setOnKeyListener(null);
    }

    protected OnClickListener choiceListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isReadOnly) {
                if (ViewUtil.isElipsized(textView)) {
                    new AlertDialog.Builder(getContext()).setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override   public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle(UITools.getLocaleTextResource(R.string.whole_show)).setMessage(textView.getText().toString()).show();
                }
            } else {
                // This item takes focus and the keyboard is hidden before the subclass opens its
                // picker.
                tFocus();
                InputMethodManager.hideSoftInputFromWindow();
                onChoice();
            }
        }
    };

    abstract void onChoice();

    @Override
    protected void afterSetValue() {
        super.afterSetValue();
        // Posted with a 1 ms delay so nameView's line count is read after layout. Example: a name
        // wrapping to 2 lines caps the value at 100 dp converted to pixels; a single line removes
        // the cap.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (nameView.getLineCount() > 1) {
                    textView.setMaxWidth(UnitConverter.dip2px(getContext(), 100));
                } else {
                    textView.setMaxWidth(Integer.MAX_VALUE);
                }
            }
        }, 1);
    }
}
