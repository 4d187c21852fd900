package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A plain ListView subclass that only passes its constructors through.
 */
public class OKListView extends ListView {

    public OKListView(Context context) {
        super(context);
    }

    public OKListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OKListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
