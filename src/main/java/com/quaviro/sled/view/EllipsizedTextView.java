package com.quaviro.sled.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * A TextView that ends its text with "…" when it runs past its max lines, keeping the spans of what stays
 * (the platform's own ellipsis drops spanned text of several lines). The cut happens before each draw.
 */
public class EllipsizedTextView extends TextView implements ViewTreeObserver.OnPreDrawListener {
    protected static final String ELLIPSIS = "\u2026";

    public EllipsizedTextView(Context context) {
        super(context);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    /** Cuts the text at the end of the last line allowed; false (skip this frame) when it did. */
    @Override
    public boolean onPreDraw() {
        int maxLines = getMaxLines();
        Layout layout = getLayout();
        if (layout == null || maxLines <= 0 || maxLines == Integer.MAX_VALUE || layout.getLineCount() <= maxLines
                || getEllipsize() != TextUtils.TruncateAt.END)
            return true;
        CharSequence text = layout.getText();
        int end = layout.getLineEnd(maxLines - 1);
        SpannableStringBuilder cut = new SpannableStringBuilder(text, 0, end);
        // Trailing line breaks and one more character make room for the ellipsis on the last line.
        while (cut.length() > 0 && (cut.charAt(cut.length() - 1) == '\n' || cut.charAt(cut.length() - 1) == ' '))
            cut.delete(cut.length() - 1, cut.length());
        if (cut.length() > 0)
            cut.delete(cut.length() - 1, cut.length());
        cut.append(ELLIPSIS);
        super.setText(cut, BufferType.SPANNABLE);
        return false;
    }
}
