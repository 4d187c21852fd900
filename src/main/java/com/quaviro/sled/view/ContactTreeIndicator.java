/*
 * Keeps a horizontally scrolling path of tagged items, where the item added last becomes current
 * and is the only one marked active. add appends an item and makes it current; clicking an earlier
 * item removes every item after it, makes the clicked item current and reports its tag through
 * OnBackListener. setCurrentTag is the single place that moves the active mark, stores currentTag
 * and notifies OnTagChangedListener, so that listener fires both on add and when going back.
 */
package com.quaviro.sled.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public class ContactTreeIndicator extends HorizontalScrollView {

    /**
     * Holds the items in path order, so child indices are positions in the path.
     */
    protected LinearLayout containerLayout;
    protected Object currentTag;

    public ContactTreeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        containerLayout = new LinearLayout(context);
        addView(containerLayout);

        // Animates items being added and removed on API levels that provide LayoutTransition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LayoutTransition transition = new LayoutTransition();
            containerLayout.setLayoutTransition(transition);
        }
    }

    public void add(String text, Object tag) {
        final ContactTreeIndicatorItem itemView = new ContactTreeIndicatorItem(getContext());
        itemView.setText(text);
        itemView.setTag(tag);
        containerLayout.addView(itemView);
        setCurrentTag(itemView);

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on the current item, or on the last one, change nothing and fire no
                // callbacks.
                if (itemView.isActived())
                    return;

                int index = containerLayout.indexOfChild(view);
                if (index == containerLayout.getChildCount() - 1)
                    return;

                // Example: with items A, B, C, D, clicking B (index 1) removes C and then D, since
                // D shifts into index 2, leaving A, B.
                while(containerLayout.getChildCount() > index + 1) {
                    containerLayout.removeViewAt(index + 1);
                }
                setCurrentTag(itemView);

                if (onBackListener != null)
                    onBackListener.backto(itemView.getTag());
            }
        });
        // Scrolls to the right end a second later so the newly added item is brought into view.
        itemView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        }, 1000);
    }

    public int size() {
        return containerLayout.getChildCount();
    }

    /**
     * Goes one step back by simulating a click on the next-to-last item; does nothing with fewer
     * than two items.
     */
    public void back() {
        if (containerLayout.getChildCount() > 1) {
            View backView = containerLayout.getChildAt(containerLayout.getChildCount() - 2);
            backView.performClick();
        }
    }

    /**
     * findViewWithTag matches the tag with equals; an unknown tag does nothing, and the current
     * item ignores the click.
     */
    public void back(Object tag) {
        View backView = containerLayout.findViewWithTag(tag);
        if (backView != null)
            backView.performClick();
    }

    public void clear() {
        if (containerLayout == null)
            return;

        containerLayout.removeAllViews();
    }

    protected void setCurrentTag(ContactTreeIndicatorItem itemView) {
        List<ContactTreeIndicatorItem> itemViewList = ViewUtil.findViewsByType(containerLayout, ContactTreeIndicatorItem.class);
        for (ContactTreeIndicatorItem item : itemViewList) {
            item.setActive(false);
        }
        itemView.setActive(true);
        this.currentTag = itemView.getTag();

        if (onTagChangedListener != null)
            onTagChangedListener.changed(currentTag);
    }

    public Object getCurrentTag() {
        return currentTag;
    }

    public interface OnBackListener {
        void backto(Object tag);
    }

    protected OnBackListener onBackListener;
    public void setOnBackListener(OnBackListener l) { this.onBackListener = l; }

    public interface OnTagChangedListener {
        void changed(Object currentTag);
    }

    protected OnTagChangedListener onTagChangedListener;
    public void setOnTagChangedListener(OnTagChangedListener l) {
        this.onTagChangedListener = l;
    }
}
