// Stand-in for the KingGrid PDF SDK's outline list adapter: the outline entries, indented by level.
package com.almetix.iapppdf;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.almetix.iapppdf.ui.viewer.IAppPDFView;

import java.util.List;

public class OutlineAdapter extends ArrayAdapter<OutlineLink> {
    public OutlineAdapter(Context context, IAppPDFView view, List<OutlineLink> outline) {
        super(context, android.R.layout.simple_list_item_1, outline);
    }
}
