package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the file browsers, in the app's list style. */
public class CommonListView extends ListView {
    public CommonListView(Context context) {
        this(context, null);
    }

    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewUtil.initListViewStyle(this);
    }
}
