/*
 * Renders one service cell of a desktop-style grid: the service name and icon, a superscript badge
 * chosen by the service's security type, and a delete marker while edit mode is on. initialize
 * inflates the layout and keeps the views, and setModel binds a ServiceModel and can be called
 * again to rebind the cell.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.discovery.R;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;

public class DcServiceMarketDesktopGridItemView extends FrameLayout {

    protected ImageView imageView;
    protected TextView textView;
    protected View delView;

    protected ServiceModel serviceModel;

    public DcServiceMarketDesktopGridItemView(Context context) {
        super(context);
        initialize();
    }

    public DcServiceMarketDesktopGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DcServiceMarketDesktopGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        inflate(getContext(), R.layout.dc_service_market_desktop_grid_item_view, this);
        textView = (TextView)findViewById(R.id.text_view);
        imageView = (ImageView)findViewById(R.id.image_view);
        delView = findViewById(R.id.del_view);
    }

    public void setModel(ServiceModel service) {
        this.serviceModel = service;
        textView.setText(service.getName());

        View superScriptViewRootView = findViewById(R.id.super_script_view_root_view);
        TextView superScriptTextView = (TextView) findViewById(R.id.super_script_text_view);

        // Security types of 1 or less hide the badge, while type 3 shows it with a fixed
        // background colour.
        if (service.getSecurityType() <= 1) {
            superScriptViewRootView.setVisibility(View.INVISIBLE);
        } else if (service.getSecurityType() == 3) {
            superScriptViewRootView.setVisibility(View.VISIBLE);
            superScriptTextView.setBackgroundColor(Color.parseColor("#FF2D55"));
        }

        // Icon loading is handed to the discovery module's API along with the image view and the
        // model.
        ModuleApiManager.getDiscoveryApi().setServiceIcon(imageView, service);
    }

    public void changeEditMode(boolean enable) {
        // INVISIBLE rather than GONE keeps the delete marker's space, so the cell layout does not
        // shift when edit mode toggles.
        delView.setVisibility(enable ? VISIBLE : INVISIBLE);
    }
}
