package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The user's favourite services, four a row in their own order; a tap opens the service. */
public class MostUsedServiceLayout extends GridLayout {
    public static final int COLUMNS = 4;
    protected OnClickListener onItemClickListener;

    public MostUsedServiceLayout(Context context) {
        this(context, null);
    }

    public MostUsedServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMNS);
    }

    /** Heard after a service has been opened. */
    public void setOnItemClickListener(OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Reads the favourites again. */
    public void onResume() {
        List<ServiceModel> services = ServiceModel.getFavoriteList();
        services = services == null ? new ArrayList<ServiceModel>() : new ArrayList<>(services);
        Collections.sort(services, new Comparator<ServiceModel>() {
            @Override
            public int compare(ServiceModel a, ServiceModel b) {
                return Integer.compare(a.getLocalOrder(), b.getLocalOrder());
            }
        });
        removeAllViews();
        int cellWidth = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        float dp = getResources().getDisplayMetrics().density;
        for (final ServiceModel service : services) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
            ImageView icon = new ImageView(getContext());
            item.addView(icon, new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
            ImageLoader.getInstance().displayImage(HttpRequestClient.getHomeAppUrl(service.getIcon()), icon);
            TextView name = new TextView(getContext());
            name.setText(service.getName());
            name.setSingleLine();
            name.setGravity(Gravity.CENTER);
            item.addView(name);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleApiManager.getDiscoveryApi().startService(getContext(), service);
                    if (onItemClickListener != null)
                        onItemClickListener.onClick(v);
                }
            });
            LayoutParams lp = new LayoutParams();
            lp.width = cellWidth;
            addView(item, lp);
        }
    }
}
