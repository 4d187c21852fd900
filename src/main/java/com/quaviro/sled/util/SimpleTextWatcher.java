package com.quaviro.sled.util;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher that calls realChanged only when the text really differs from the last one seen. */
public abstract class SimpleTextWatcher implements TextWatcher {
    protected String lastText = "";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s == null ? "" : s.toString();
        if (text.equals(lastText))
            return;
        lastText = text;
        realChanged(text);
    }

    public abstract void realChanged(String text);
}
