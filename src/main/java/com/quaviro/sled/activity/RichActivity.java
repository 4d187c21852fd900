/*
 * Lets the user edit a text containing inline expressions plus a set of images, and hands both
 * back to the caller as a result. initViews reads "header", "text", "hint" and "imageList" from
 * the launching intent and shows the text with expression spans. It keeps the raw text and list so
 * hasChanged can compare against them later. The face button toggles the expressions panel, and
 * each face picked there is spliced into the text at the cursor and the whole text is re-parsed.
 * OK returns the plain text and the image field's value with RESULT_OK, while back closes the
 * panel first and asks for confirmation only when something changed.
 */
package com.quaviro.sled.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.ExpressionsLayout;
import com.quaviro.sled.view.ImagesFieldView;
import com.quaviro.sled.view.RichMainLayout;

import java.util.ArrayList;

/**
 * 文本编辑框
 */
public class RichActivity extends CMBaseActivity {
    protected RichMainLayout richMainLayout;
    protected TextView headerTextView;
    protected View backView;
    protected View okView;
    protected EditText editText;
    protected ImagesFieldView imagesFieldView;
    protected View toolFaceView;
    protected View expressionsLayout;
    protected ExpressionsLayout expressionsView;

    /**
     * Baseline values exactly as received from the intent, either of which is null when the extra
     * is absent; hasChanged measures the edit against them.
     */
    protected String rawText;
    protected ArrayList<Object> rawImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rich_activity);
    }

    @Override
    public void onBackPressed() {
        // When the expressions panel is open, the first back press only closes it and the screen
        // stays.
        if (expressionsLayout.getVisibility() == View.VISIBLE) {
            expressionsLayout.setVisibility(View.GONE);
            return;
        }

        // The confirm callback finishes whatever resultCode it receives, and no result is set, so
        // the caller gets no edited data.
        if (hasChanged()) {
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.showCommonDialog(UITools.getLocaleTextResource(R.string.return_hint),
                    UITools.getLocaleTextResource(R.string.ensure_give_up_edit), new Method.Action1<String>() {
                        @Override
                        public void invoke(String resultCode) {
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The dialog callback and the OK button both close through this override, so the soft
        // keyboard is hidden before the activity goes away.
        InputMethodManager.hideSoftInputFromWindow();
        super.finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        richMainLayout = (RichMainLayout) findViewById(R.id.rich_main_layout);
        headerTextView = (TextView) findViewById(R.id.head_bar_title_view);
        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);
        editText = (EditText) findViewById(R.id.edit_text);
        imagesFieldView = (ImagesFieldView) findViewById(R.id.images_field_view);
        toolFaceView = findViewById(R.id.tool_face_view);
        expressionsLayout = findViewById(R.id.expressions_layout);
        expressionsView = (ExpressionsLayout) findViewById(R.id.expressions_view);

        // The dimension resource is read in pixels and truncated to int before being given to the
        // expressions view.
        int expHeight = (int) getResources().getDimension(R.dimen.chat_bottom_menu_height);
        expressionsView.setExpressionHeight(expHeight);

        Intent intent = getIntent();
        // The header extra replaces the title only when it is non-empty; otherwise the layout's
        // own title stays.
        if (!TextUtils.isEmpty(intent.getStringExtra("header"))) {
            headerTextView.setText(intent.getStringExtra("header"));
        }
        rawText = intent.getStringExtra("text");
        String hint = intent.getStringExtra("hint");
        editText.setHint(hint);
        rawImageList = (ArrayList<Object>) intent.getSerializableExtra("imageList");

        if (!TextUtils.isEmpty(rawText)) {
            // Stored text is parsed so expression codes show as spans, and the cursor is then
            // placed at the raw text's length.
            SpannableStringBuilder ssb = ExpressionsFactory.getInstance().parseExpressionsOfContent(rawText);
            editText.setText(ssb);
            editText.setSelection(rawText.length());
        }

        // Only a non-empty list is handed to the image field; null or empty leaves it at its
        // initial state.
        if (rawImageList != null && rawImageList.size() > 0) {
            imagesFieldView.setValue(rawImageList);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        richMainLayout.setOnSoftkeyboardShowListener(new RichMainLayout.OnSoftkeyboardShowListener() {
            // The keyboard and the expressions panel are not shown together: the keyboard
            // appearing hides the panel.
            @Override
            public void keyboardShow() {
                //键盘打开，隐藏表情窗口
                expressionsLayout.setVisibility(View.GONE);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager.hideSoftInputFromWindow();
                Intent intent = new Intent();
                String text = "";
                // An empty field is returned as an empty string rather than being skipped.
                if (editText.getText().toString() != null && !editText.getText().toString().equals("")) {
                    text = editText.getText().toString();
                }
                intent.putExtra("text", text);
                // The image field's current value is always returned, whether or not it changed.
                intent.putExtra("imageList", imagesFieldView.getValue());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        toolFaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On opening, the keyboard hide is requested first and the panel is made visible
                // 50 ms later from the view's queue; a second tap while visible simply hides it.
                if (expressionsLayout.getVisibility() == View.GONE) {
                    InputMethodManager.hideSoftInputFromWindow();
                    expressionsLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expressionsLayout.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                } else if (expressionsLayout.getVisibility() == View.VISIBLE) {
                    expressionsLayout.setVisibility(View.GONE);
                }
            }
        });
        expressionsView.setOnFaceClickListener(new ExpressionsLayout.OnFaceClickListener() {
            @Override
            public void faceClick(String targetText) {
                // A null or empty face string is ignored.
                if (targetText != null && !targetText.equals("")) {
                    // The cursor end is captured before editing so it can be shifted by the change
                    // in length afterwards.
                    int selection = editText.getSelectionEnd();
                    String oriText = editText.getText().toString();
                    String newStr = oriText;
                    int oriLength = oriText.length();

                    // The "delete" value acts as a backspace: a DEL key-down is fed to the edit
                    // text, which edits it directly, and the result is read back.
                    if (targetText.equals("delete")) {
                        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                        newStr = editText.getText().toString();
                    } else {
                        // Inserts at the cursor: with "ab", the cursor at 1 and target "[x]", this
                        // gives "a[x]b".
                        newStr = oriText.substring(0, editText.getSelectionEnd()) + targetText
                                + oriText.substring(editText.getSelectionEnd(), oriText.length());
                    }

                    SpannableStringBuilder spannableString = ExpressionsFactory.getInstance()
                            .parseExpressionsOfContent(newStr);
                    // If parsing returns null the field is not rewritten, though a delete has
                    // already been applied by the key event.
                    if (spannableString != null) {
                        int newLength = newStr.length();
                        // The cursor moves by the length delta: inserting 3 chars with the cursor
                        // at 1 gives 4, and a delete that removes one char with the cursor at 5
                        // gives 4.
                        selection = selection + (newLength - oriLength);
                        editText.setText(spannableString);
                        editText.setSelection(selection);
                    }
                }
            }
        });
    }

    /**
     * 判断内容是否有变化
     *
     * @return 有变化返回true
     */
    protected boolean hasChanged() {
        boolean hasChanged = false;
        // A missing original text counts as "", so opening with no text and leaving the field
        // empty is no change.
        String rawTextValue = rawText == null ? "" : rawText;
        if (!editText.getText().toString().equals(rawTextValue)) {
            hasChanged = true;
        }

        int rawImageSize = 0;
        if (rawImageList == null) {
            rawImageSize = 0;
        } else {
            rawImageSize = rawImageList.size();
        }

        // Images are compared by count only, so replacing one image with another of the same count
        // is not seen as a change.
        if (imagesFieldView.getValue().size() != rawImageSize) {
            hasChanged = true;
        }
        return hasChanged;
    }

    /**
     * Only "text" and "imageList" are set here; "header" and "hint" must be added by the caller if
     * needed.
     */
    public static Intent makeIntent(Context context, String text, ArrayList<Object> imageList) {
        Intent intent = new Intent(context, RichActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("imageList", imageList);
        return intent;
    }
}
