/*
 * Builds one device row for a list: it inflates a title-and-arrow layout, hides the arrow and
 * shows the device type. When the device id equals this device's generated unique id, the type is
 * shown in a "local" format string. The background is chosen from the row's position among count
 * rows.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.model.DeviceModel;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

/**
 * 设备
 */
public class DeviceView extends LinearLayout {
    private Context mContext;
    private Activity mActivity;
    private DeviceModel model;
    private int count;
    private int rank;

    private TextView titleTv;
    private ImageView arrowIv;

    /**
     * Sets no fields and inflates nothing.
     */
    public DeviceView(Context context) {
        super(context);
    }

    /**
     * count is the total number of rows and rank is this row's zero-based position; both only
     * choose the background.
     */
    public DeviceView(Activity activity, Context context, DeviceModel model, int count, int rank) {
        super(context);
        this.mActivity = activity;
        this.mContext = context;
        this.model = model;
        this.count = count;
        this.rank = rank;
        initLayout();
        initView();
        initListener();
    }

    private void initLayout() {
        LayoutInflater.from(mContext).inflate(R.layout.ui_myself_account_layout, this);
        titleTv = findViewById(R.id.title_tv);
        arrowIv = findViewById(R.id.arrow);
        arrowIv.setVisibility(View.GONE);
    }

    private void initView() {
        titleTv.setTextColor(Color.BLACK);
        if(model.getDevice_id().equals(DeviceUniqueIdFactory.generateDeviceUniqueId(mContext))) {
            titleTv.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.local_mobile),model.getDevice_type()));
        } else {
            // Adding "" turns whatever getDevice_type returns into text.
            titleTv.setText(model.getDevice_type() + "");
        }
        // A single row uses entry 0, the first of several uses 1, the last uses 3, and any other
        // uses 2. For example, with count 3: rank 0 gives 1, rank 1 gives 2 and rank 2 gives 3. A
        // count of 0 falls through to 2.
        if (count == 1) {
            setBackgroundResource(ViewUtil.BG_RES2[0]);
        } else if(count >= 2 && rank == 0) {
            setBackgroundResource(ViewUtil.BG_RES2[1]);
        } else if(count >= 2 && rank == (count -1)) {
            setBackgroundResource(ViewUtil.BG_RES2[3]);
        } else {
            setBackgroundResource(ViewUtil.BG_RES2[2]);
        }
    }

    private void initListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
