package com.quaviro.sled.view;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.R;
import com.quaviro.sled.util.Method;

import java.util.ArrayList;
import java.util.List;

public class ViewUtil {
    /** Backgrounds of grouped rows: first, middle, last, and a row alone. */
    public static final int[] BG_RES = {R.drawable.default_selector_corners_top, R.drawable.default_selector,
            R.drawable.default_selector_corners_bottom, R.drawable.default_selector};
    /** Backgrounds of plain rows, the same in every position. */
    public static final int[] BG_RES2 = {R.drawable.list_item_bg_selector, R.drawable.list_item_bg_selector,
            R.drawable.list_item_bg_selector, R.drawable.list_item_bg_selector};

    /** Gives each view the background of its place in the group; views that are GONE are left out when skipGone. */
    public static void setItemStyle(View[] views, int[] bgRes, boolean skipGone) {
        List<View> shown = new ArrayList<>();
        for (View view : views) {
            if (view != null && (!skipGone || view.getVisibility() != View.GONE))
                shown.add(view);
        }
        int count = shown.size();
        for (int i = 0; i < count; i++) {
            int index = count == 1 ? 3 : i == 0 ? 0 : i == count - 1 ? 2 : 1;
            shown.get(i).setBackgroundResource(bgRes[index]);
        }
    }

    public static void setItemStyle(View[] views, int[] bgRes) {
        setItemStyle(views, bgRes, true);
    }

    public static void setItemStyle(View[] views) {
        setItemStyle(views, BG_RES, true);
    }

    /** setItemStyle on the children of group. */
    public static void setItemStyle(ViewGroup group, int[] bgRes, boolean skipGone) {
        View[] views = new View[group.getChildCount()];
        for (int i = 0; i < views.length; i++)
            views[i] = group.getChildAt(i);
        setItemStyle(views, bgRes, skipGone);
    }

    public static void setItemStyle(ViewGroup group, int[] bgRes) {
        setItemStyle(group, bgRes, true);
    }

    /** The check box shows or hides the password in editText. */
    public static void cimOnCheckedChangeListener(final EditText editText, CheckedImageView2 cim) {
        cim.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedImageView view, boolean isChecked) {
                editText.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                editText.setSelection(editText.getText().length());
            }
        });
    }

    /** The check box and the clear button show while editText holds text; the clear button empties it. */
    public static void cimVisibility(final EditText editText, final CheckedImageView2 cim, final View delView) {
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                int visibility = editText.getText().length() > 0 ? View.VISIBLE : View.GONE;
                cim.setVisibility(visibility);
                delView.setVisibility(visibility);
            }
        };
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update.run();
            }
        });
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        update.run();
    }

    /** Folds the row up, then runs onDeleted. */
    public static void deleteRow(final View row, final Method.Action onDeleted) {
        final int height = row.getHeight();
        final ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (height <= 0 || lp == null) {
            if (onDeleted != null)
                onDeleted.invoke();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(height, 0).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                row.setLayoutParams(lp);
                if (animation.getAnimatedFraction() >= 1f) {
                    // The row may be reused by an adapter: give it its own height back.
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    row.setLayoutParams(lp);
                    if (onDeleted != null)
                        onDeleted.invoke();
                }
            }
        });
        animator.start();
    }

    @SuppressWarnings("unchecked")
    public static <T> T findParent(View view, Class<T> type) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (type.isInstance(parent))
                return (T) parent;
            parent = parent.getParent();
        }
        return null;
    }

    /** The first view under root (root too) whose tag equals tag. */
    public static View findViewByTag(View root, Object tag) {
        if (tag != null && tag.equals(root.getTag()))
            return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findViewByTag(group.getChildAt(i), tag);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public interface ViewMatcher {
        boolean matches(View view);
    }

    protected static <T> void collect(View view, ViewMatcher matcher, List<T> result) {
        if (matcher.matches(view))
            result.add((T) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), matcher, result);
        }
    }

    /** Every view under root (root too) with the id. */
    public static ArrayList<View> findViewsById(View root, final int id) {
        ArrayList<View> result = new ArrayList<>();
        collect(root, new ViewMatcher() {
            @Override
            public boolean matches(View view) {
                return view.getId() == id;
            }
        }, result);
        return result;
    }

    /** Every view under root (root too) whose tag equals tag. */
    public static <T extends View> ArrayList<T> findViewsByTag(View root, final Object tag) {
        ArrayList<T> result = new ArrayList<>();
        collect(root, new ViewMatcher() {
            @Override
            public boolean matches(View view) {
                return tag.equals(view.getTag());
            }
        }, result);
        return result;
    }

    /** Every view under root (root too) of the type. */
    public static <T> ArrayList<T> findViewsByType(View root, final Class<T> type) {
        ArrayList<T> result = new ArrayList<>();
        collect(root, new ViewMatcher() {
            @Override
            public boolean matches(View view) {
                return type.isInstance(view);
            }
        }, result);
        return result;
    }

    /** Lists show no selector colour, no cache colour and no over-scroll glow. */
    public static void initListViewStyle(ListView listView) {
        listView.setCacheColorHint(0);
        listView.setSelector(android.R.color.transparent);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public static void initSwipeRefreshLayoutStyle(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /** Puts text at the cursor, in place of any selection. */
    public static void insertText(EditText editText, CharSequence text) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    /** Whether the text view cut its text short with an ellipsis. */
    public static boolean isElipsized(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null)
            return false;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getEllipsisCount(i) > 0)
                return true;
        }
        return false;
    }

    /** The text can be read and scrolled but not edited. */
    public static void makeReadOnlyTextView(TextView textView) {
        textView.setKeyListener(null);
        textView.setCursorVisible(false);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
    }

    /**
     * Sets listener on every view under group that has no click listener of its own (a row's
     * buttons keep theirs), except the views with an id in ignoreViewIds.
     */
    public static void setAllChildViewOnClickListener(ViewGroup group, View.OnClickListener listener, List<Integer> ignoreViewIds) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (ignoreViewIds != null && ignoreViewIds.contains(child.getId()))
                continue;
            if (!child.hasOnClickListeners())
                child.setOnClickListener(listener);
            if (child instanceof ViewGroup)
                setAllChildViewOnClickListener((ViewGroup) child, listener, ignoreViewIds);
        }
    }

    /** Sets listener on every view under group, except the views with an id in ignoreViewIds. */
    public static void setAllChildViewListener(ViewGroup group, View.OnLongClickListener listener, List<Integer> ignoreViewIds) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (ignoreViewIds != null && ignoreViewIds.contains(child.getId()))
                continue;
            child.setOnLongClickListener(listener);
            if (child instanceof ViewGroup)
                setAllChildViewListener((ViewGroup) child, listener, ignoreViewIds);
        }
    }

    /** A list inside a scroll view: its height is set to the sum of its rows and dividers. */
    public static void setListViewHeightBasedOnChildren(final ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        int width = listView.getWidth();
        if (width == 0) {
            // Not laid out yet: measure again once the list has its width.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (listView.getWidth() > 0)
                        setListViewHeightBasedOnChildren(listView);
                }
            });
        }
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /** listener runs once the view has been held down for millis; moving off the view or lifting cancels it. */
    public static void setLongClick(final View view, final int millis, final View.OnLongClickListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable fire = new Runnable() {
            @Override
            public void run() {
                listener.onLongClick(view);
            }
        };
        final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        handler.postDelayed(fire, millis);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)
                            handler.removeCallbacks(fire);
                        break;
                    default:
                        handler.removeCallbacks(fire);
                }
                // The view's own handling still gets the touch, so a tap still clicks it (About's logo).
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /** Shows text, or hides the view when the text is empty. */
    public static void setTextVisibility(TextView textView, Object text) {
        String value = text == null ? null : text.toString();
        textView.setText(value);
        textView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }
}
