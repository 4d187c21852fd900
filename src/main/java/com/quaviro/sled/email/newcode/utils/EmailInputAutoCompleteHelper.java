/*
 * Attaches email-address autocomplete to a LinkCommonAutoCompleteView in one of two modes, chosen
 * once at setup by whether EMailConfigModel.getEMailConfigList() has entries. In config mode a
 * dropdown of configured prefixes opens on focus, on touch release and after every edit. Picking a
 * prefix swaps the code currently at the start of the text for the chosen config's code and
 * reports that config to onEMailConfigChanged. In suffix mode the view is given EmailUtil's domain
 * suffixes, filtered by what follows "@"; picking one replaces everything from "@" onward, and
 * non-empty text that fails PatternUtil.EMAIL_PATTERN gets an error when focus leaves.
 * lastReplaceConfigModel is shared by the replace callback and the adapter's rows so both strip
 * the same current code.
 */
package com.quaviro.sled.email.newcode.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.quaviro.sled.email.R;
import com.quaviro.sled.email.entity.EMailConfigModel;
import com.quaviro.sled.email.utils.EmailUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.view.LinkCommonAutoCompleteView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

public class EmailInputAutoCompleteHelper {
    private LinkCommonAutoCompleteView mAutoCompleteTextView;
    private LinkCommonAutoCompleteView.FilterableListener mFilterableListener;
    private String[] emailSuffix = new String[] {
            "@customer-a.example",
            "@customer-b.example",
            "@139.com",
            "@vendor.example",
            "@qq.com",
            "@163.com",
            "@126.com",
            "@gmail.com",
            "@sina.com",
            "@yahoo.cn",
            "@sohu.com",
            "@foxmail.com",
            "@yeah.net",
            "@vip.qq.com",
            "@vip.sina.com"
    };

    /**
     * A null view only clears the reference; a non-null view is set up at once. Each call with a
     * view runs the setup again on it.
     */
    public void setAutoCompleteTextView(LinkCommonAutoCompleteView<String> autoCompleteTextView) {
        mAutoCompleteTextView = autoCompleteTextView;
        if (autoCompleteTextView != null) {
            initAutoCompleteTextView();
        }
    }

    /**
     * Only read in suffix mode, where it is handed the combined address after a suffix is picked;
     * its return value is ignored.
     */
    public LinkCommonAutoCompleteView.FilterableListener getFilterableListener() {
        return mFilterableListener;
    }

    public void setFilterableListener(LinkCommonAutoCompleteView.FilterableListener filterableListener) {
        mFilterableListener = filterableListener;
    }

    /**
     * Called only in config mode, with the model whose id matched the picked item; nothing calls
     * it in suffix mode.
     */
    private Method.Action1<EMailConfigModel> onEMailConfigChanged;

    public Method.Action1<EMailConfigModel> getOnEMailConfigChanged() {
        return onEMailConfigChanged;
    }

    public void setOnEMailConfigChanged(Method.Action1<EMailConfigModel> onEMailConfigChanged) {
        this.onEMailConfigChanged = onEMailConfigChanged;
    }

    private void initAutoCompleteTextView() {
        List<EMailConfigModel> emailConfigList = EMailConfigModel.getEMailConfigList();
        if (!emailConfigList.isEmpty()) {
            initWithConfigList(emailConfigList);
            mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The adapter's filter returns every config whatever was typed, so reopening
                    // after each edit keeps the full prefix list visible.
                    mAutoCompleteTextView.showDropDown();
                }
            });
            mAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mAutoCompleteTextView.showDropDown();
                    }
                    // Returning false leaves the touch to the view, so cursor placement and focus
                    // still work.
                    return false;
                }
            });
        } else {
            initWithSuffix();
        }
    }

    /**
     * The config whose code was last prepended; null until the first pick, or after a pick whose
     * id matched nothing.
     */
    protected EMailConfigModel lastReplaceConfigModel;

    protected void initWithConfigList(final List<EMailConfigModel> emailConfigList) {
        mAutoCompleteTextView.setThreshold(-1);
        mAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cast holds because this listener is only set on the autocomplete view
                // itself.
                AppCompatAutoCompleteTextView autoCompleteTextView = (AppCompatAutoCompleteTextView) v;
                if (hasFocus) {
                    autoCompleteTextView.showDropDown();
                }
            }
        });
        mAutoCompleteTextView.setAdapter(new PrefixAutoCompleteAdapter(emailConfigList));
        // Only onReplaceText does work in this mode; rows and filtering come from
        // PrefixAutoCompleteAdapter.
        mAutoCompleteTextView.setFilterableListener(new LinkCommonAutoCompleteView.FilterableListener() {
            @Override
            public View onCreateItemView(View convertView, int position) {
                return null;
            }

            @Override
            public void onBindViewHolder(int position, View item) {

            }

            @Override
            public boolean onFilter(Object rawObject, String filterStr) {
                return false;
            }

            @Override
            public String onReplaceText(CharSequence replaceText) {
                String t = mAutoCompleteTextView.getText().toString();
                // Example: text "A1bob" with last code "A1" becomes "bob". If the user has edited
                // the code away, nothing is stripped and the new code goes in front of the whole
                // text.
                if (lastReplaceConfigModel != null && t.startsWith(lastReplaceConfigModel.getCode())) {
                    t = t.substring(lastReplaceConfigModel.getCode().length());
                }
                // replaceText carries the id that getItem returned for the picked row. If no
                // config matches, the old code stays stripped and no new code is added.
                lastReplaceConfigModel = EMailConfigModel.getById(emailConfigList, replaceText.toString());
                if (lastReplaceConfigModel != null) {
                    if (onEMailConfigChanged != null) {
                        onEMailConfigChanged.invoke(lastReplaceConfigModel);
                    }
                    // Picking a config with code "B2" turns "bob" into "B2bob".
                    t = lastReplaceConfigModel.getCode() + t;
                }
                return t;
            }
        });
    }

    protected void initWithSuffix() {
        mAutoCompleteTextView.setRawObjects(Arrays.asList(EmailUtil.emailSuffix));
        mAutoCompleteTextView.setFilterableListener(new LinkCommonAutoCompleteView.FilterableListener<String>() {
            @Override
            public View onCreateItemView(View convertView, int position) {
                if (convertView != null) {
                    return convertView;
                }
                // Inflated with no parent; later calls reuse convertView when one is supplied.
                return LayoutInflater.from(mAutoCompleteTextView.getContext()).inflate(R.layout.email_autocomplete_item, null);
            }

            @Override
            public void onBindViewHolder(int position, View view) {
                TextView textView = (TextView) view.findViewById(R.id.autoemailtext);

                String t = mAutoCompleteTextView.getText().toString();
                int index = t.indexOf("@");
                if (index != -1) {
                    t = t.substring(0, index);
                }
                textView.setText(t + mAutoCompleteTextView.getAdapter().getItem(position));
            }

            @Override
            public boolean onFilter(String rawObject, String filterStr) {
                // A null filter string matches nothing. Text without "@" matches every suffix, so
                // the whole list shows while the local part is typed.
                if (filterStr == null) {
                    return false;
                }
                if (!filterStr.contains("@")) {
                    return true;
                }
                if (filterStr.indexOf("@") != -1 && filterStr.indexOf("@") < filterStr.length()) {
                    // Matching uses the text from "@" on, compared case-insensitively as a
                    // substring. "bob@GM" gives "@gm", which matches "@gmail.com" but not
                    // "@qq.com"; a bare "@" matches all suffixes.
                    filterStr = filterStr.substring(filterStr.indexOf("@"));
                }

                boolean res = false;

                if (rawObject != null && rawObject.toLowerCase().contains(filterStr.toLowerCase())) {
                    res = true;
                }

                return res;
            }

            @Override
            public String onReplaceText(CharSequence replaceText) {
                String inputStr = mAutoCompleteTextView.getText().toString();
                if (inputStr.contains("@")) {
                    inputStr = inputStr.substring(0, inputStr.indexOf("@"));
                }
                String resultStr = inputStr + replaceText;
                if (mFilterableListener != null) {
                    mFilterableListener.onReplaceText(resultStr);
                }

                return resultStr;
            }
        });
        // Filtering starts once one character is typed.
        mAutoCompleteTextView.setThreshold(1);
        mAutoCompleteTextView.build();
        mAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checked only when focus leaves, and empty text is skipped. matches() needs the
                // whole text to fit the pattern, not just a part of it.
                if (!hasFocus) {
                    EditText ev = (EditText) v;
                    String text = ev.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        Matcher matcher = PatternUtil.EMAIL_PATTERN.matcher(text);
                        if (!matcher.matches()) {
                            mAutoCompleteTextView.setError("邮箱地址格式不正确");
                        }
                    }
                }
            }
        });
    }

    /**
     * Lists configs in their original order, reading the field text live so each row reflects what
     * is currently typed.
     */
    private class PrefixAutoCompleteAdapter extends BaseAdapter implements Filterable {
        protected List<EMailConfigModel> dataList;

        public PrefixAutoCompleteAdapter(List<EMailConfigModel> emailConfigList) {
            this.dataList = emailConfigList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            EMailConfigModel configModel = dataList.get(position);
            // The id is returned instead of the model, so the framework's default result
            // conversion turns a picked row into the id's string form, which onReplaceText then
            // looks up.
            return configModel.getId();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mAutoCompleteTextView.getContext()).inflate(R.layout.email_autocomplete_item, null);
            }
            EMailConfigModel emailConfigModel = dataList.get(position);
            String prefixName = emailConfigModel.getName();
            emailConfigModel.getCode();
            TextView textView = (TextView) convertView.findViewById(R.id.autoemailtext);
            // Example: name "Work", code "A1", text "A1bob" gives the row "(Work)bob".
            String t = mAutoCompleteTextView.getText().toString();
            if (lastReplaceConfigModel != null && t.startsWith(lastReplaceConfigModel.getCode())) {
                t = t.substring(lastReplaceConfigModel.getCode().length());
            }
            textView.setText("(" + prefixName + ")" + t);
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Codes are gathered on each getFilter call and returned as the filter values; the
            // displayed rows still come from dataList.
            List<String> values = new ArrayList<>();
            for (EMailConfigModel emailConfigModel : dataList) {
                values.add(emailConfigModel.getCode());
            }
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new Filter.FilterResults();
                    // The constraint is ignored, so the count is always the full list size. This
                    // mode only starts with a non-empty list, so the count here is never zero.
                    results.count = dataList.size();
                    results.values = values;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A positive count refreshes the rows; zero would mark the data invalid.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }
}
