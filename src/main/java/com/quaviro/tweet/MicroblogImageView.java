/*
 * Draws one image cell for a list or grid. It holds a RelativeLayout with a centred, stretched
 * image and a selection tag at the bottom-right. The cell also stores a path value, which callers
 * set and read. setSel shows or hides the tag and records the state that isSel reports.
 */
package com.quaviro.tweet;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.util.UnitConverter;

public class MicroblogImageView extends RelativeLayout {
    private ImageView img;
    private ImageView tag;
    private String path;

    private boolean isSel = false;

    /**
     * Sizes come from edge in pixels, with dp offsets converted by UnitConverter. If 1dp is 2px
     * and edge is 100: the cell is 94 × 100 and the image is 90 × 92, centred.
     */
    public MicroblogImageView(Context context, int edge, String path) {
        super(context);
        int edgex = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 3);
        // AbsListView.LayoutParams fit only a parent that is an AbsListView, such as a GridView or
        // ListView.
        this.setLayoutParams(new AbsListView.LayoutParams(edge - edgex, edge));
        this.setPath(path);

        img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams rlp = new LayoutParams(
                edge - (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 5),
                edge - (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 4));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.addView(img, rlp);

        tag = new ImageView(context);
        tag.setVisibility(View.GONE);
        tag.setImageResource(R.drawable.icon_pic_sel_tag);
        LayoutParams rlp2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The tag sits 5dp in from the cell's right and bottom edges and is GONE until
        // setSel(true).
        rlp2.rightMargin = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 5);
        rlp2.bottomMargin = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 5);
        this.addView(tag, rlp2);

    }

    public void setImageBitmap(Bitmap bm) {
        img.setImageBitmap(bm);
    }

    public void setImageResource(int resId) {
        img.setImageResource(resId);
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean isSel) {
        this.isSel = isSel;
        if (isSel) {
            tag.setVisibility(View.VISIBLE);
        } else {
            tag.setVisibility(View.GONE);
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
