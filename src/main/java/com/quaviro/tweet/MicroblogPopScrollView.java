/*
 * Builds a scrollable pop-up menu with one centered text row per item and divider lines between
 * rows. Items whose trimmed text equals the localized organization-tab string are left out.
 * VIEW_HEIGHT is computed up front so the view is shown at most maxLine rows tall, and taps report
 * the item's array index to the listener.
 */
package com.quaviro.tweet;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

public class MicroblogPopScrollView extends ScrollView {

    public static final int DIRECTION_UP = 0;
    public static final int DIRECTION_DOWN = 1;

    /**
     * Height the constructor also applies as this view's layout height, so callers can place the
     * pop-up before it is measured.
     */
    public int VIEW_HEIGHT;
    public int getViewHeight(){
        return VIEW_HEIGHT;
    }

    public interface ItemClickListener{
        public void itemClick(int tag);
    }
    public MicroblogPopScrollView(Context context , int direction , String[] itemsArray, int width, int maxLine,final ItemClickListener listener) {
        super(context);
        int interval = (int)UnitConverter.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP,4);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        if(itemsArray != null){
            int itemHeight = (int)UnitConverter.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP,30);
            int maxItems = maxLine;
            // The height covers at most maxLine rows of 30 dp each plus their margins and divider
            // line. For example, 5 items with maxLine 3 gives three such rows, plus 8 dp of padding later on.
            int rowHeight = itemHeight + (interval / 2) * 2 + 1;
            VIEW_HEIGHT   = ((itemsArray.length < maxItems ? itemsArray.length : maxItems) * rowHeight);
            TextView textView;
            FrameLayout.LayoutParams lineLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 1);
            FrameLayout.LayoutParams tvlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);
            for(int i = 0 ; i < itemsArray.length; i++) {
                String string = itemsArray[i];
                // Each left-out item also takes one full rowHeight off VIEW_HEIGHT.
                if (string != null && string.trim().equals(UITools.getLocaleTextResource(R.string._contact_tab_organization_text))){
                    VIEW_HEIGHT -= rowHeight;
                    continue;
                }
                textView = new TextView(context);
                textView.setTextSize(14);
                textView.setText(string);
                textView.setTextColor(getResources().getColor(R.color.dark_grey));
                textView.setGravity(Gravity.CENTER);
                // The tag is the index in itemsArray, so left-out items leave gaps in the indices
                // the listener receives.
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
                // Half the 4 dp interval above and below each row, matching the margin term in
                // rowHeight.
                tvlp.setMargins(interval, interval / 2, interval, interval / 2);
                root.addView(textView , tvlp);
                if(i != itemsArray.length - 1){
                    View view = new View(context);
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.blog_list_line));
                    root.addView(view, lineLp);
                }
            }
        } else {
            VIEW_HEIGHT = 0;
        }
        // Adds the top and bottom padding set below, so even a null array gives a height of 8 dp.
        VIEW_HEIGHT += (interval * 2);
        if(Build.VERSION.SDK_INT > 9){
            setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
        }
        // Any direction other than the two constants leaves the default background.
        if(direction == DIRECTION_DOWN){
            setBackgroundResource(R.drawable.mb_pop_menu_white_down);
        }else if(direction == DIRECTION_UP){
            setBackgroundResource(R.drawable.mb_pop_menu_white_up);
        }

        addView(root,width,LayoutParams.WRAP_CONTENT);
        setPadding(0,interval,0,interval);
        // The fixed height caps the visible area; rows beyond maxLine are reached by scrolling.
        this.setLayoutParams(new FrameLayout.LayoutParams(width,VIEW_HEIGHT));
    }
}
