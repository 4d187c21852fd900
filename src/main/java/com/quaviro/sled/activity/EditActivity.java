/*
 * Shows a single-field text editor whose title and starting text come from the launch intent's
 * "title" and "text" extras. Tapping OK checks the text against the optional "maxLength" extra: if
 * it fits, the text goes back as the "text" result extra with RESULT_OK; if not, a toast states
 * the limit. The back view closes without setting a result. toTextView launches this screen from a
 * TextView and writes the accepted text back into that view.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.common.R;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditActivity extends CMBaseActivity {
    protected TextView titleView;
    protected View backView;
    protected View okView;
    protected EditText editView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView = findViewById(R.id.head_bar_title_view);
        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);
        editView = findViewById(R.id.edit_view);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");

        titleView.setText(title);
        editView.setText(text);
        // Waits 200 ms before making the field focusable, focusing it and opening the soft
        // keyboard.
        editView.postDelayed(new Runnable() {
            @Override
            public void run() {
                editView.setFocusable(true);
                editView.setFocusableInTouchMode(true);
                editView.requestFocus();
                InputMethodManager.showSoftInput(editView);
                CharSequence text = editView.getText();
                // The type check guards the cast. Setting the selection at the text length puts
                // the caret after the last character, so for "abc" it sits at index 3.
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable)text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        }, 200);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editView.getText().toString();
                // The limit is read from the launch intent on each tap. A missing extra gives -1,
                // which validate treats as no limit.
                int len = getIntent().getIntExtra("maxLength", -1);
                if(validate(text, len)){
                    Intent intent = new Intent();
                    intent.putExtra("text", text);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The toast fills the limit into the localized message as a string, for
                    // example "20".
                    Toast.makeText(getActivity(), StringUtil.format(UITools.getLocaleTextResource(R.string.you_have_exceed_n_word_limit_reedit), ""+len), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true when len is -1. Otherwise it compares the String length, counted in UTF-16
     * units, with len. With len 10, "hello" (5) passes and an 11-character text fails. Empty text
     * passes any limit of 0 or more.
     */
    protected boolean validate(String text, int len){
        if(len == -1)
            return true;
        return text.length() <= len;
    }

    /**
     * Same as the four-argument overload but passes -1, so any length is accepted.
     */
    public static void toTextView(BaseActivity activity, TextView textView, String title){
        toTextView(activity, textView, title, -1);
    }

    /**
     * Starts the editor with the view's current text. The callback changes the view only on
     * RESULT_OK, so closing with the back view leaves the view as it was.
     */
    public static void toTextView(BaseActivity activity, TextView textView, String title, int maxLength){
        final Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", textView.getText().toString());
        intent.putExtra("maxLength", maxLength);

        activity.startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == RESULT_OK) {
                    String text = data.getStringExtra("text");
                    textView.setText(text);
                }
            }
        });
    }

    /**
     * 是否含有特殊表情
     */
    public boolean hasEmoji(String content){
        Pattern p= PatternUtil.HAS_EMOJI_PATTERN;
        Matcher m = p.matcher(content);

        // find() succeeds on the first match anywhere in content, not only on a match of the whole
        // string.
        if(m.find()){
            return true;
        }
        return false;
    }
}
