/*
 * Form item for a date or time value. It shows the model's display value, and when tapped while
 * editable it opens a DatetimePickerView in a dialog with OK, Cancel and Clear buttons. setting
 * keeps the model cast to DatetimeFormItemModel, which supplies the starting date and the date
 * format for the picker. type picks the picker mode and defaults to SELECT_TIME.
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
import com.quaviro.sled.model.form.DatetimeFormItemModel;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.DatetimePickerView;
import com.quaviro.sled.view.ViewUtil;

import java.util.Date;

public class DatetimeFormItemView extends BaseFormItemView {
    public DatetimeFormItemView(Context context) {
        super(context);
    }

    /**
     * Mode values passed straight to DatetimePickerView as its type argument.
     */
    public static final int SELECT_BIRTHDAY = 0;
    public static final int SELECT_TIME = 1;

    protected TextView textView;
    protected int type = SELECT_TIME;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View createContentView() {
        View contentView = layoutInflater.inflate(R.layout.form_item_date_view, null);
        textView = (TextView) contentView.findViewById(R.id.text_view);
        setOnClickListener(showDatePickerListener);
        return contentView;
    }

    /**
     * Holds the typed model, despite its name. It is assigned before super.setting runs, and
     * showDatePicker reads the value and date format from it.
     */
    protected DatetimeFormItemModel dateFormItemView;
    @Override
    public void setting(BaseFormItemModel model) throws Exception {
        dateFormItemView = (DatetimeFormItemModel) model;
        super.setting(model);
        if (!TextUtils.isEmpty(model.getSummary())) {
            textView.setHint(model.getSummary());
        }
    }

    @Override
    public void setViews() {
        // Text is only written when the display value has non-whitespace content; otherwise the
        // text view is left as it is.
        if(!StringUtil.isNullOrWhiteSpace(model.getDisplayValue())) {
            textView.setText(model.getDisplayValue());
        }
    }

    @Override
    public void readOnly() {
        super.readOnly();
        textView.setFocusable(false);
        textView.setOnTouchListener(null);
        textView.setOnKeyListener(null);
    }

    protected OnClickListener showDatePickerListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // In read-only mode the full text is only shown in a dialog when the text view is cut
            // off; otherwise the tap does nothing.
            if (isReadOnly) {
                if (ViewUtil.isElipsized(textView)) {
                    new AlertDialog.Builder(getContext()).setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle(UITools.getLocaleTextResource(R.string.whole_show)).setMessage(textView.getText().toString()).show();
                }
            } else {
                showDatePicker();
            }
        }
    };

    protected void showDatePicker() {
        InputMethodManager.hideSoftInputFromWindow();
        textView.getText().toString();
        // The picker starts at the current value, or at the current time when no date is set.
        Date date = dateFormItemView.getValue();
        if(date == null) {
            date = new Date();
        }
        final DatetimePickerView datetimePickerView = new DatetimePickerView(getContext(), type, date, dateFormItemView.getDateFormat());
        CommonDialog2.Builder builder = new CommonDialog2.Builder(getContext());
        builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                // The dialog closes first for every button; only OK and Clear then change the
                // value.
                dialog.dismiss();
                switch (which) {
                    // OK stores the picked date, Clear stores an empty string, and Cancel falls
                    // through without changing anything.
                    case DialogInterface.BUTTON_POSITIVE:
                        Date selectedDate = datetimePickerView.getSelectedDate();
                        DatetimeFormItemView.this.setValue(selectedDate);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        DatetimeFormItemView.this.setValue("");
                        break;
                }
            }
        });
        // The dialog title is the form item's display name, so the user sees which field they are
        // editing.
        builder.setPositiveButton(UITools.getLocaleTextResource(R.string.ok))
                .setNegativeButton(UITools.getLocaleTextResource(R.string.cancel))
                .setNeutralButton(UITools.getLocaleTextResource(R.string.clear_up))
                .setView(datetimePickerView)
                .setTitle(model.getDisplayName())
                .create()
                .show();
    }
}
