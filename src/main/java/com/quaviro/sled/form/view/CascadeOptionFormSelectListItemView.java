/*
 * One row of the cascade option picker. It shows the row's title, plus a check mark when the row's
 * id equals the model's selected id, and toggles that selection in the shared
 * CascadeOptionFormItemModel when tapped. setCascadeOptionFormItemModel must be called before
 * setModel, because setModel and the click handler read the title field, the id field and the
 * selected id from that model.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.form.CascadeOptionFormItemModel;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.KeyValuePair;

import org.json.JSONObject;

public class CascadeOptionFormSelectListItemView extends FrameLayout {
    protected CascadeOptionFormItemModel formItemModel;
    protected JSONObject model;

    public CascadeOptionFormSelectListItemView(Context context) {
        super(context);
        initialize();
    }

    public CascadeOptionFormSelectListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CascadeOptionFormSelectListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected TextView textView;
    protected View checkedView;
    protected void initialize() {
        LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.form_single_choice_select_list_item_view, this);
        checkedView = (View) findViewById(R.id.checked_view);
        textView = (TextView) findViewById(R.id.text_view);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CascadeOptionFormSelectListItemView.this.onClick();
            }
        });
    }

    public void setCascadeOptionFormItemModel(CascadeOptionFormItemModel formItemModel) {
        this.formItemModel = formItemModel;
    }

    public void setModel(JSONObject model) {
        this.model = model;
        // The title is read from whichever field the form model names as the title field.
        String text = JsonUtil.getString(model, formItemModel.getRefEntityTitleField());
        textView.setText(text);
        setCheckedUI();
    }

    /**
     * Toggles the selection: tapping the selected row clears the value to null, and tapping any
     * other row makes it the value. Only this row's UI is updated here; other rows catch up when
     * the list redraws.
     */
    protected void onClick() {
        String selectedId = formItemModel.getRefId();
        // A row without an id field is compared as "".
        String id = JsonUtil.getString(model, formItemModel.getRefEntityIdField(), "");
        if(id.equals(selectedId)) {
            formItemModel.setValue(null);
            setCheckedUI(false);
        } else {
            formItemModel.setValue(model);
            setCheckedUI(true);
        }
    }

    protected void setCheckedUI() {
        String selectedId = formItemModel.getRefId();
        String id = JsonUtil.getString(model, formItemModel.getRefEntityIdField(), "");
        setCheckedUI(id.equals(selectedId));
    }

    /**
     * Checked rows get the accent color and a visible mark. Unchecked rows use INVISIBLE rather
     * than GONE, so the mark keeps its space and the text does not shift.
     */
    protected void setCheckedUI(boolean checked) {
        if(checked) {
            textView.setTextColor(getResources().getColor(R.color.common_bg));
            checkedView.setVisibility(VISIBLE);
        } else {
            textView.setTextColor(Color.BLACK);
            checkedView.setVisibility(INVISIBLE);
        }
    }

    public static class CheckKeyValuePair extends KeyValuePair<String, String> {
        public boolean isChecked;
        public CheckKeyValuePair(String key, String value) {
            super(key, value);
        }
    }
}
