/*
 * Tappable banner that shows one line of text and, when tapped, opens the location-sharing screen
 * for a chat partner. The partner's type, id, company and name are stored by setParams and read
 * only at click time. The text size is scaled once, at construction, by the user's text-size
 * multiple.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.LocationShare.SingleLocationShareService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * 位置共享View
 **/

public class LocationSharingView extends FrameLayout{

    private View view;
    private TextView textView;
    private int talkWithType;
    private String talkWithId;
    private String talkWithCompany;
    private String talkWithName;

    public LocationSharingView(Context context) {
        super(context);
        initView(context);
    }

    public LocationSharingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LocationSharingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    /**
     * 设置与其聊天name
     * @param talkWithType
     * @param talkWithId
     * @param talkWithCompany
     * @param talkWithName
     */
    public void setParams(int talkWithType, String talkWithId, String talkWithCompany, String talkWithName) {
        // These values are read only inside the click handler, so setParams can be called at any
        // point before a tap. Until then the type is 0 and the strings are null.
        this.talkWithType = talkWithType;
        this.talkWithId = talkWithId;
        this.talkWithCompany = talkWithCompany;
        this.talkWithName = talkWithName;
    }

    private void initView(Context context) {
        // Inflating with no root ignores the layout root's own params. The view is then added with
        // match-parent params.
        view = LayoutInflater.from(context).inflate(R.layout.location_sharing_view_layout, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = (TextView) findViewById(R.id.tv_location_sharing);
        // getTextSize returns pixels, so the scaled value is set in px; for example 14 px times
        // 1.2 gives 16.8 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ModuleApiManager.getSettingApi().getTextSizeMultiple());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleLocationShareService.startLocationShareFragment(getContext(), true, talkWithType, talkWithId, talkWithCompany, talkWithName);
            }
        });
    }

    /**
     * Replaces the banner's text with the given string.
     */
    public void initView(String date) {
        this.textView.setText(date);
    }
}
