package com.quaviro.sled.fragment;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.quaviro.sled.discovery.R;

/**
 * The first-use hint of the service desktop, shown over it: how to arrange and edit the services.
 */
public class DcServiceMarketDesktopGuideComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        TextView hintView = new TextView(inflater.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, inflater.getContext().getResources().getDisplayMetrics());
        hintView.setPadding(padding, padding, padding, padding);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hintView.setText(R.string.service_market_desktop_guide);
        return hintView;
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_OVER;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }
}
