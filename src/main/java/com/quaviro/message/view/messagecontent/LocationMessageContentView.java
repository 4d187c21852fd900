/*
 * Shows a location message as a background image with an address caption, and opens a map screen
 * when tapped. The constructor inflates the layout and attaches the click listener.
 * setMessageContent must run before any click, because onClick reads the content it stores. If the
 * address is empty, the caption falls back to a formatted longitude/latitude text. A separate
 * background image is used when the content's source is "checkin".
 */
package com.quaviro.message.view.messagecontent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.activity.BDLocationViewFragment;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.message.ILocationMessageContent;
import com.quaviro.sled.module.message.ILocationMessageContentView;
import com.quaviro.sled.module.message.IMessageContent;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

public class LocationMessageContentView extends FrameLayout implements ILocationMessageContentView ,View.OnClickListener {

    protected ImageView locationBgView;
    protected TextView locationAddrView;

    protected ILocationMessageContent locationMessageContent;

    public LocationMessageContentView(Context context) {
        super(context);
        // The layout is inflated with no parent, so its root size attributes are not applied;
        // addView then gives it this frame's default layout params.
        View contentView = inflate(context, R.layout.chat_msg_content_location,null);
        locationBgView = contentView.findViewById(R.id.location_bg_view);
        locationAddrView = contentView.findViewById(R.id.location_addr_view);
        addView(contentView);
        // The click listener sits on the inflated child rather than on this frame, so taps
        // anywhere on the content open the map.
        contentView.setOnClickListener(this);
    }

    @Override
    public void setMessageContent(IMessageContent mc) {
        // The cast throws ClassCastException if the content is not a location content.
        locationMessageContent = (ILocationMessageContent) mc;
        if(TextUtils.isEmpty(locationMessageContent.getAddr())){
            // The coordinates are turned into strings with "" + value and passed as two format
            // arguments, longitude first and latitude second.
            locationAddrView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.not_get_place_names),
                    ""+locationMessageContent.getLongitude(),""+locationMessageContent.getLatitude()));
        }else {
            locationAddrView.setText(locationMessageContent.getAddr());
        }
        // The comparison ignores case, so "CheckIn" also matches. A null source compares false and
        // gets the default background.
        if("checkin".equalsIgnoreCase(locationMessageContent.getFrom()))
            locationBgView.setImageResource(R.drawable.chat_msg_location_checkin_bg);
        else
            locationBgView.setImageResource(R.drawable.chat_msg_location_bg);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public TextView getAddressView() {
        return locationAddrView;
    }

    @Override
    public void onClick(View v) {
        // The extras carry the raw coordinates and address; the address may be empty when the
        // caption showed coordinates instead.
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), BDLocationViewFragment.class);
        intent.putExtra("longitude",locationMessageContent.getLongitude());
        intent.putExtra("latitude",locationMessageContent.getLatitude());
        intent.putExtra("addr",locationMessageContent.getAddr());
        getContext().startActivity(intent);
    }
}
