/*
 * Builds a non-scrolling pop-up menu as a vertical column of centered text rows separated by
 * one-pixel divider lines. Items whose trimmed text equals the localized organization-tab string
 * are left out. Tapping a row reports its index in itemsArray to the listener.
 */
package com.quaviro.tweet;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

public class MicroblogPopView extends LinearLayout{

    public static final int DIRECTION_UP = 0;
    public static final int DIRECTION_DOWN = 1;

    /**
     * Counts only the 30 dp text rows; dividers and padding are not included, and it stays 0 when
     * itemsArray is null.
     */
    public int VIEW_HEIGHT;
    public int getViewHeight(){
        return VIEW_HEIGHT;
    }

    public interface ItemClickListener{
        public void itemClick(int tag);
    }

    public MicroblogPopView(Context context, int direction, String[] itemsArray, int width, final ItemClickListener listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        if(direction == DIRECTION_DOWN){
            setBackgroundResource(R.drawable.mb_pop_menu_white_down);
        }else if(direction == DIRECTION_UP){
            setBackgroundResource(R.drawable.mb_pop_menu_white_up);
        }

        if(itemsArray != null){
            int itemSpacing         = (int)UnitConverter.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_PX,2);
            int containerSpacing = (int)UnitConverter.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP,4);
            int itemHeight = (int)UnitConverter.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP,30);
            // For example, four items with one left out give three rows, 90 dp in pixels.
            VIEW_HEIGHT   = (itemsArray.length * itemHeight);
            TextView textView;
            LinearLayout.LayoutParams lineLp = new LayoutParams(LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams tvlp = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            for(int i = 0 ; i < itemsArray.length; i++) {
                String string = itemsArray[i];
                if (string != null && string.trim().equals(UITools.getLocaleTextResource(R.string._contact_tab_organization_text))){
                    VIEW_HEIGHT -= itemHeight;
                    continue;
                }
                textView = new TextView(context);
                textView.setTextSize(14);
                textView.setText(string);
                textView.setTextColor(getResources().getColor(R.color.dark_grey));
                textView.setGravity(Gravity.CENTER);
                // Tag is the array index, not the row's position among shown rows.
                textView.setTag(i);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.itemClick((Integer)v.getTag());
                        }
                    }
                });
                textView.setBackgroundResource(R.drawable.mb_popwin_item_selector);
                // Rows are inset 4 dp from each side horizontally, with no vertical margin.
                tvlp.setMargins(containerSpacing, 0, containerSpacing, 0);
                addView(textView , tvlp);
                if(i != itemsArray.length - 1){
                    View view = new View(context);
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.blog_list_line));
                    addView(view, lineLp);
                }
            }
            // Padding is set only when there are items, so an empty menu has just its background.
            setPadding(containerSpacing,containerSpacing,containerSpacing,containerSpacing);
        } else {
            VIEW_HEIGHT = 0;
        }
    }
}
