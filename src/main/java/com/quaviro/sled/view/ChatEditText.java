/*
 * Inserts a string at the cursor, or sends a delete key press for the keyword "delete", then
 * rebuilds the whole text through ExpressionsFactory as spans and moves the cursor by the change
 * in length.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.Method;

public class ChatEditText extends BGEditText {
    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFace(String emojiStr) {
        addFace(emojiStr, null);
    }

    /**
     * The optional spanProcessor gets the parsed spans and its result is what is shown; a null or
     * empty emojiStr does nothing.
     */
    public void addFace(String emojiStr, Method.Func1<SpannableStringBuilder, SpannableStringBuilder> spanProcessor) {
        if (emojiStr != null && !emojiStr.equals("")) {
            int selection = getSelectionEnd();
            String newStr = getText().toString();
            int origLength = newStr.length();
            if (emojiStr.equals("delete")) {
                KeyEvent key_delete_down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                onKeyDown(KeyEvent.KEYCODE_DEL, key_delete_down);
                newStr = getText().toString();
            } else
                newStr = newStr.substring(0, getSelectionEnd()) + emojiStr + newStr.substring(getSelectionEnd(), newStr.length());

            // If parsing returns null, the text is not replaced.
            SpannableStringBuilder spannableString = ExpressionsFactory.getInstance().parseExpressionsOfContent(newStr);
            if (spannableString != null) {
                if (spanProcessor != null)
                    spannableString = spanProcessor.invoke(spannableString);

                int newLength = newStr.length();
                // For example, "ab" with the cursor at 1 plus a three-character string gives "a" +
                // it + "b", and 1 + (5 - 2) = 4.
                selection = selection + (newLength - origLength);
                setText(spannableString);
                setSelection(selection);
            }
        }
    }
}
