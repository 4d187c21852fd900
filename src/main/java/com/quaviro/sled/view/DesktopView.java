package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;

/** The app desktop: a paged DragGridView of the installed apps, four by four. */
public class DesktopView extends DragGridView {
    /** A listener of this desktop (made as desktopView.new DesktopViewListener()). */
    public class DesktopViewListener extends DragGridViewListener {
    }

    public DesktopView(Context context) {
        this(context, null);
    }

    public DesktopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageRowCount(4);
    }

    public void setOnDesktopViewListener(DesktopViewListener listener) {
        setOnDragGridViewListener(listener);
    }
}
