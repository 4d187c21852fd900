/*
 * Extends the basic row with a notification indicator that is either a small dot or a text badge,
 * set by refreshNotify. EMenuView.refreshNotify reaches these rows by tag and passes the value in.
 */
package com.quaviro.sled.view.extend.itemview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UnitConverter;

public class NotifyItemView extends BaseItemView {
    private ImageView notifyImage;
    private TextView notifyView;
    public NotifyItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();

        // The title is switched to wrap its text so the indicator sits right after it instead of
        // at the far edge.
        LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        tlp.width = LayoutParams.WRAP_CONTENT;
        tlp.weight = 0;
        titleView.setLayoutParams(tlp);

        notifyImage = new ImageView(getContext());
        notifyImage.setImageResource(R.drawable.dc_notify_dot);
        notifyImage.setVisibility(INVISIBLE);
        int dp10 = UnitConverter.dip2px(getContext(), 10);
        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(dp10, dp10);
        // The margin is 1.2 times the 10dp size: at density 2, dp10 is 20px and the margin 24px.
        nlp.leftMargin = (int)(dp10 * 1.2);
        addView(notifyImage, nlp);

        notifyView = new TextView(getContext());
        notifyView.setBackgroundResource(R.drawable.tab_notify_bg);
        notifyView.setGravity(Gravity.CENTER);
        notifyView.setTextColor(Color.WHITE);
        notifyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        notifyView.setVisibility(GONE);
        LinearLayout.LayoutParams ntlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ntlp.leftMargin = (int)(dp10 * 1.2);
        addView(notifyView, ntlp);

        // An empty view with weight 1 takes the free space and pushes the arrow to the right edge.
        View view = new View(getContext());
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        addView(view, vlp);

        ImageView arrowImage = new ImageView(getContext());
        arrowImage.setImageResource(R.drawable.arrow_icon);
        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(arrowImage, alp);
    }

    @Override
    public void afterInvoker() {

    }

    public void refreshNotify(String notify){
        // Null or blank hides both, keeping the dot's space because it is only invisible; "."
        // shows the dot alone; any other text, e.g. "3", removes the dot from the layout and shows
        // the text in the badge.
        if(StringUtil.isNullOrWhiteSpace(notify)){
            notifyImage.setVisibility(INVISIBLE);
            notifyView.setVisibility(GONE);
        }else if(".".equals(notify)){
            notifyImage.setVisibility(VISIBLE);
            notifyView.setVisibility(GONE);
        }else{
            notifyImage.setVisibility(GONE);
            notifyView.setVisibility(VISIBLE);
            notifyView.setText(notify);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
