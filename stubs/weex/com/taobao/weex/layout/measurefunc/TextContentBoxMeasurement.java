// Stand-in for Weex's TextContentBoxMeasurement (com.taobao.weex.layout.measurefunc): the text a component shows, as the
// layout would measure it. There is no layout engine here; it only builds the text.
package com.taobao.weex.layout.measurefunc;

import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;

import com.taobao.weex.ui.component.WXComponent;

public class TextContentBoxMeasurement {
    protected WXComponent mComponent;
    protected Spanned spanned;

    public TextContentBoxMeasurement(WXComponent component) {
        mComponent = component;
    }

    protected Spanned createSpanned(String text) {
        return new SpannedString(text);
    }

    /** Takes the text to measure; spanFlag is the flag its style spans would get (no style engine here adds any). */
    protected void updateSpannable(Spannable spannable, int spanFlag) {
        spanned = spannable;
    }
}
