// Stand-in for FloatMenu: a popup list of entries under the anchor view.
package com.noober.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FloatMenu {
    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    private final Context context;
    private final View anchor;
    private final List<MenuItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public FloatMenu(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public void items(List<MenuItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView row = new TextView(context);
            row.setText(items.get(i).getItem());
            row.setTextColor(Color.BLACK);
            row.setPadding(40, 24, 40, 24);
            row.setOnClickListener(v -> {
                popup.dismiss();
                if (listener != null) listener.onClick(v, position);
            });
            list.addView(row);
        }
        popup.showAsDropDown(anchor);
    }
}
