/*
 * Adds a trailing arrow to the basic row; because the base title takes all free width, the arrow
 * sits at the right edge.
 */
package com.quaviro.sled.view.extend.itemview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.sled.common.R;

public class GotoItemView extends BaseItemView{
    public GotoItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(){
        // super.initView must run first so the arrow follows the icon and title.
        super.initView();
        ImageView arrowImage = new ImageView(getContext());
        arrowImage.setId(R.id.arrow_view);

        arrowImage.setImageResource(R.drawable.arrow_icon);
        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(arrowImage, alp);
    }

    @Override
    public View getView() {
        return this;
    }
}
