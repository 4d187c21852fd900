/*
 * A search bar for the disk2 screens, built on SearchBarView, that inflates its own layout and
 * wires the text box, delete icon, keyboard search, sort icon and search-activity launch.
 * initialize fills the inherited fields textboxView, delView and mSearchBtn, then attaches every
 * listener. Sort clicks and start-search intents each go first to an empty overridable method and
 * then to an optional Action1 field set through its setter. Callback fields are read only when an
 * event fires, so setters may be called at any point after construction.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.sled.activity.Disk2SearchListActivity;
import com.quaviro.sled.activity.SearchActivity;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.util.Method.Action1;
import com.quaviro.sled.util.UITools;

public class Disk2SearchBarView extends SearchBarView {

    /**
     * Optional callback for taps on the sort icon; null means the tap only reaches the
     * onSortClickListener(View) hook.
     */
    private Action1<View> onSortClickListener;
    /**
     * Optional callback that receives the Intent produced when the bar starts a search screen.
     */
    private Action1<Intent> onStartSearchListener;

    public Disk2SearchBarView(Context context) {
        super(context);
    }

    public Disk2SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Disk2SearchBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        // The layout comes from the disk2 resources, but the ids come from the util resources, so
        // that layout must hold views with those ids; a missing text box or delete view makes the
        // calls below throw.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.disk2_searchbar_view_layout, this);
        textboxView = (EditText) findViewById(com.quaviro.sled.util.R.id.search_bar_textbox_view);
        delView = findViewById(com.quaviro.sled.util.R.id.search_bar_del_view);
        mSearchBtn = findViewById(com.quaviro.sled.util.R.id.search_button_view);
        // The button is hidden, so searches start from the keyboard action set just below.
        if (mSearchBtn != null) {
            mSearchBtn.setVisibility(View.GONE);
        }
        // IME_ACTION_SEARCH gives the keyboard a search key, and onEditorAction below matches that
        // same action id.
        textboxView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        textboxView.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        textboxView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        delView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The external listener runs before the text is cleared, so it can still read the
                // old text; clearing then fires afterTextChanged, which hides the icon.
                if (onDelClickListener != null) {
                    onDelClickListener.onClick(Disk2SearchBarView.this);
                }
                textboxView.setText("");
            }
        });
        textboxView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the text box does not
                // shift as the user types the first character or deletes the last one.
                delView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
            }
        });
        textboxView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Priority order: onKeySearchListener wins and its result is returned; otherwise
                // mOnSearchListener gets the trimmed text (e.g. "  report " becomes "report");
                // with neither set, false lets the system handle the key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInputWindow();
                    if (onKeySearchListener != null) {
                        return onKeySearchListener.invoke();
                    }
                    String text = textboxView.getText().toString().trim();
                    if (mOnSearchListener != null) {
                        return mOnSearchListener.onSearch(text);
                    }
                }
                return false;
            }
        });
        if (mSearchBtn != null) {
            mSearchBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (textboxView == null)
                        return;
                    String text = textboxView.getText().toString().trim();
                    hideSoftInputWindow();
                    if (mOnSearchListener != null)
                        mOnSearchListener.onSearch(text);
                }
            });
        }

        findViewById(R.id.iv_disk_2_sort).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overridable hook runs first, then the Action1 set through
                // setOnSortClickListener.
                onSortClickListener(v);
                if (onSortClickListener != null) {
                    onSortClickListener.invoke(v);
                }
            }
        });

        setHint(UITools.getLocaleTextResource(R.string.full_text_search));
        // SearchActivity's helper is given this bar and Disk2SearchListActivity; the Intent it
        // hands back goes through the hook first and then the optional listener.
        SearchActivity.initStartCustomSearchActivity(Disk2SearchListActivity.class, Disk2SearchBarView.this, new Action1<Intent>() {
            @Override
            public void invoke(Intent intent) {
                onStartSearchListener(intent);
                if (onStartSearchListener != null) {
                    onStartSearchListener.invoke(intent);
                }
            }
        });
    }

    public Action1<View> getOnSortClickListener() {
        return onSortClickListener;
    }

    public void setOnSortClickListener(Action1<View> onSortClickListener) {
        this.onSortClickListener = onSortClickListener;
    }

    public Action1<Intent> getOnStartSearchListener() {
        return onStartSearchListener;
    }

    public void setOnStartSearchListener(Action1<Intent> onStartSearchListener) {
        this.onStartSearchListener = onStartSearchListener;
    }

    /**
     * Empty hook that subclasses may override; it runs before onStartSearchListener on every
     * start-search event.
     */
    public void onStartSearchListener(Intent intent) {

    }

    /**
     * Empty hook that subclasses may override; it runs before the onSortClickListener callback on
     * every sort tap.
     */
    public void onSortClickListener(View view) {

    }
}
