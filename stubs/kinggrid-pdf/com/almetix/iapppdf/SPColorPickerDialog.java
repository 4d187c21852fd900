// Stand-in for the KingGrid PDF SDK's colour picker: a dialog of colour swatches; a tap reports the colour and closes it.
package com.almetix.iapppdf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class SPColorPickerDialog {
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    protected static final int[] COLORS = {Color.BLACK, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.GRAY};
    protected final AlertDialog mDialog;

    public SPColorPickerDialog(Context context, int color, final OnColorChangedListener listener) {
        LinearLayout row = new LinearLayout(context);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        mDialog = new AlertDialog.Builder(context).setView(row).create();
        for (final int c : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(c);
            swatch.setAlpha(c == color ? 1f : 0.6f);
            swatch.setOnClickListener(v -> {
                listener.colorChanged(c);
                mDialog.dismiss();
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
    }

    public void show() {
        mDialog.show();
    }
}
