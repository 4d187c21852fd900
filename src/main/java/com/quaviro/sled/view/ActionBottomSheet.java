/*
 * Builds and shows a Material bottom-sheet action menu from a fluent configuration. The setters
 * only store the title, cancel text, item list and separator inset, and show() turns them into a
 * freshly built dialog each time it is called. The content is one vertical LinearLayout: an
 * optional title row, one clickable row per ItemAction with thin separators between them, then an
 * optional cancel row below a thicker gap. Item and cancel clicks both go through hide(), which
 * dismisses the dialog and drops the dialog and behavior references. Optional Action2 callbacks
 * get each text and its TextView after default styling and before it is attached, so they can
 * restyle it.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹窗
 */

public class ActionBottomSheet
{
    /**
     * Used to build the dialog and every view; set only through createInstance.
     */
    private Context mContext;
    /**
     * Bottom Sheet 控件
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * BottomSheetBehavior 控件
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Called with the title text and the title TextView after the defaults are applied, so
     * anything it sets wins over them.
     */
    private Method.Action2<String,View> mOnCreateTitleViewAction;
    /**
     * Same contract as the title callback, but for the cancel row's text and TextView.
     */
    private Method.Action2<String,View> mOnCreateCancelViewAction;
    /**
     * Rows in display order; null and empty both mean no item rows and no separator under the
     * title.
     */
    private List<ItemAction> mItemActions;
    private String mTitleText;
    /**
     * Defaults to true, but the title row also needs non-empty mTitleText.
     */
    private boolean mHasTitleView = true;
    /**
     * Defaults to true; an empty mCancelText is replaced by the localized cancel string when the
     * sheet is built.
     */
    private boolean mHasCancelView = true;
    private String mCancelText;
    // 分割线左右的间距，默认为0
    private int separatorLinePadding = 0;

    /**
     * Private, so instances come only from createInstance.
     */
    private ActionBottomSheet(Context context)
    {
        mContext = context;
    }

    public static ActionBottomSheet createInstance(Context context)
    {
        return new ActionBottomSheet(context);
    }

    /**
     * Passed straight to setMargins as left and right pixel margins of the 1-pixel separators; the
     * 10dp gap above cancel ignores it.
     */
    public ActionBottomSheet setSeparatorLinePadding(int separatorLinePadding)
    {
        this.separatorLinePadding = separatorLinePadding;
        return this;
    }

    public ActionBottomSheet hasTitleView(boolean hasTitle)
    {
        mHasTitleView = hasTitle;
        return this;
    }

    /**
     * Passes a null callback, which also clears any title callback set earlier, because the
     * two-argument form always assigns it.
     */
    public ActionBottomSheet setTitleView(String text)
    {
        return setTitleView(text,null);
    }

    public ActionBottomSheet setTitleView(String text,Method.Action2<String,View> onCreateTitleViewAction)
    {
        mTitleText = text;
        mOnCreateTitleViewAction = onCreateTitleViewAction;
        return this;
    }

    public ActionBottomSheet hasCancelView(boolean hasCancelView)
    {
        mHasCancelView = hasCancelView;
        return this;
    }

    /**
     * Passes a null callback, clearing any earlier cancel callback.
     */
    public ActionBottomSheet setCancelView(String text)
    {
        return setCancelView(text,null);
    }

    public ActionBottomSheet setCancelView(String text,Method.Action2<String,View> onCreateCancelViewAction)
    {
        mCancelText = text;
        mOnCreateCancelViewAction = onCreateCancelViewAction;
        return this;
    }

    public ActionBottomSheet addItem(String text,Method.Action2<String,View> onClickListener)
    {
        return addItem(text,null,onClickListener);
    }

    /**
     * Creates the list lazily and skips an item that equals one already present. ItemAction.equals
     * compares the text and both listeners, so the same text with the same listener objects adds
     * only one row.
     */
    public ActionBottomSheet addItem(String text,Method.Action2<String,View> onCreateListene,Method.Action2<String,View> onClickListener)
    {
        ItemAction itemAction = new ItemAction(text,onCreateListene,onClickListener);
        if(mItemActions == null)
        {
            mItemActions = new ArrayList<>();
        }
        if(!mItemActions.contains(itemAction))
        {
            mItemActions.add(itemAction);
        }
        return this;
    }

    /**
     * Keeps the given list object itself without copying and without removing duplicates, so later
     * addItem calls append to the caller's list.
     */
    public ActionBottomSheet setItems(List<ItemAction> items)
    {
        mItemActions = items;
        return this;
    }

    /**
     * Always starts a new list; null or no arguments leave it empty, so no item rows are drawn.
     */
    public ActionBottomSheet setItems(ItemAction ...items)
    {
        mItemActions = new ArrayList<>();
        if(items != null && items.length > 0)
        {
            for(ItemAction itemAction : items)
            {
                mItemActions.add(itemAction);
            }
        }
        return this;
    }

    public boolean isShowing()
    {
        // False before the first show() and after hide(), since hide() nulls the dialog.
        return mBottomSheetDialog != null && mBottomSheetDialog.isShowing();
    }

    /**
     * 显示
     */
    public ActionBottomSheet show() {
        //初始化控件变量
        initActionBottomSheet();
        // Asks for the expanded state before showing; if setState throws, the stack trace is
        // printed and the dialog is still shown.
        try {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBottomSheetDialog.show();
        return this;
    }

    /**
     * 消失
     */
    public ActionBottomSheet hide(){
        // The null check lets hide() run before any show() or twice in a row.
        if(mBottomSheetDialog != null)
        {
            mBottomSheetDialog.dismiss();
        }
        // Clearing both references makes isShowing() false; the next show() builds new ones
        // anyway.
        mBottomSheetDialog = null;
        mBottomSheetBehavior = null;
        return this;
    }

    /**
     *初始化控件
     */
    private void initActionBottomSheet() {
        // A new dialog is built on every show(), so configuration changes made since the last show
        // take effect.
        mBottomSheetDialog = new BottomSheetDialog(mContext);
        final LinearLayout rootView = new LinearLayout(mContext);
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rootLp);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.removeAllViews();
        rootView.setBackgroundColor(Color.parseColor("#F9F9F9"));
        mBottomSheetDialog.setContentView(rootView);

        //如果需要显示Title
        if(mHasTitleView && !TextUtils.isEmpty(mTitleText)) {
            final LinearLayout linearLayout =new LinearLayout(mContext);

            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 57dp matches the fixed height of the item and cancel rows.
            linearLayout.setMinimumHeight(UnitConverter.dip2px(mContext,57));
            lp.gravity= Gravity.CENTER;
            linearLayout.setLayoutParams(lp);
            rootView.addView(linearLayout);

            final TextView titleText =new TextView(mContext);
            titleText.setText(mTitleText);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            titleText.setMinimumHeight(UnitConverter.dip2px(mContext,57));
            titleText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Horizontal padding is 8dp converted to pixels, while the vertical 4 is raw pixels.
            titleText.setPadding(UnitConverter.dip2px(mContext,8),4,UnitConverter.dip2px(mContext,8),4);
            titleText.setGravity(Gravity.CENTER);
            // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
            if(Build.VERSION.SDK_INT>=21){
                titleText.setLetterSpacing(0.1f);
            }
            titleText.setTypeface(Typeface.SANS_SERIF);
            if(mOnCreateTitleViewAction != null)
            {
                mOnCreateTitleViewAction.invoke(mTitleText,titleText);
            }
            linearLayout.addView(titleText);

            // The line under the title is added only when item rows follow; otherwise the cancel
            // gap comes straight after the title.
            if(mItemActions != null && !mItemActions.isEmpty()){
                //添加分割线
                View lineView2 =new View(mContext);
                lineView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                lineView2.setBackgroundColor(Color.parseColor("#E7E7E7"));
                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lllp.setMargins(separatorLinePadding,0, separatorLinePadding,0);
                rootView.addView(lineView2,lllp);
            }
        }

        //添加弹窗选项
        if(mItemActions != null && !mItemActions.isEmpty()) {
            for(int i=0;i<mItemActions.size();i++)
            {
                final ItemAction itemAction = mItemActions.get(i);
                final LinearLayout linearLayout =new LinearLayout(mContext);
                linearLayout.setClickable(true);
                linearLayout.setBackgroundResource(R.drawable.default_selector);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        UnitConverter.dip2px(mContext,57));
                lp.gravity= Gravity.CENTER;
                linearLayout.setLayoutParams(lp);
                rootView.addView(linearLayout);

                final TextView actionItemView = new TextView(mContext);
                actionItemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                actionItemView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                actionItemView.setText(itemAction.text);
                actionItemView.setGravity(Gravity.CENTER);
                // Item text defaults to red, and the create callback below may override it.
                actionItemView.setTextColor(Color.RED);
                actionItemView.setPadding(4,4,4,4);
                if(itemAction.getOnCreateViewListener() != null) {
                    itemAction.getOnCreateViewListener().invoke(itemAction.text,actionItemView);
                }
                linearLayout.addView(actionItemView);

                //如果item不是最后一个，则需要添加一个分割线
                if(mItemActions.size() - 1 > i)
                {
                    View lineView =new View(mContext);
                    lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    lineView.setBackgroundColor(Color.parseColor("#E7E7E7"));

                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lllp.setMargins(separatorLinePadding,0, separatorLinePadding,0);
                    rootView.addView(lineView,lllp);
                }

                // hide() runs before the item callback, so by the time the callback runs the
                // stored dialog and behavior are already null. The view passed is the row layout,
                // not the TextView.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                        if(itemAction.getOnClickListener() != null)
                        {
                            itemAction.getOnClickListener().invoke(itemAction.getText(),linearLayout);
                        }
                    }
                });
            }
        }

        //如果需要显示取消按钮
        if(mHasCancelView) {

            if(TextUtils.isEmpty(mCancelText))
            {
                // The localized fallback is written back into mCancelText, so later show() calls
                // reuse it.
                mCancelText = UITools.getLocaleTextResource(R.string.cancel);
            }

            //添加分割区域
            View lineView = new View(mContext);
            lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UnitConverter.dip2px(mContext, 10)));
            lineView.setBackgroundColor(Color.parseColor("#DAD9DB"));
            rootView.addView(lineView);

            final LinearLayout linearLayout =new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setClickable(true);
            linearLayout.setBackgroundResource(R.drawable.default_selector);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    UnitConverter.dip2px(mContext,57));
            lp.gravity= Gravity.CENTER;
            linearLayout.setLayoutParams(lp);
            rootView.addView(linearLayout);

            final TextView actionItemView = new TextView(mContext);
            actionItemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            actionItemView.setText(mCancelText);
            actionItemView.setPadding(4,4,4,4);
            actionItemView.setTextColor(Color.BLACK);
            actionItemView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            actionItemView.setGravity(Gravity.CENTER);
            if(mOnCreateCancelViewAction != null)
            {
                mOnCreateCancelViewAction.invoke(mCancelText,actionItemView);
            }
            linearLayout.addView(actionItemView);

            // Cancel has no click callback and only hides the sheet.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }

        // The library wraps the content in its design_bottom_sheet container, so this lookup has
        // to come after setContentView; the behavior is taken from that container.
        View behaviorview = mBottomSheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(behaviorview);

        //监听下滑关闭弹窗
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                //滑出隐藏时关闭弹窗并重置为折叠状态
                if(newState == BottomSheetBehavior.STATE_HIDDEN)
                {
                    // Swiping the sheet away dismisses the dialog here without clearing
                    // mBottomSheetDialog, so isShowing() then reads the dialog's own state.
                    mBottomSheetDialog.dismiss();
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {

            }
        });
    }

    /**
     * One menu row: its text, an optional callback to style its TextView, and an optional click
     * callback. Value equality over all three fields drives the duplicate check in addItem.
     */
    public static class ItemAction
    {
        private String text;
        private Method.Action2<String,View> onCreateViewListener;
        private Method.Action2<String,View> onClickListener;

        public ItemAction(String text,Method.Action2<String,View> onCreateViewListener,Method.Action2<String,View> onClickListener)
        {
            this.text = text;
            this.onCreateViewListener = onCreateViewListener;
            this.onClickListener = onClickListener;
        }

        public String getText()
        {
            return text;
        }

        /**
         * Setters change the object in place; because the list holds this same object, the next
         * show() uses the new values.
         */
        public void setText(String text)
        {
            this.text = text;
        }

        public Method.Action2<String, View> getOnCreateViewListener()
        {
            return onCreateViewListener;
        }

        public void setOnCreateViewListener(Method.Action2<String, View> onCreateViewListener)
        {
            this.onCreateViewListener = onCreateViewListener;
        }

        public Method.Action2<String, View> getOnClickListener()
        {
            return onClickListener;
        }

        public void setOnClickListener(Method.Action2<String, View> onClickListener)
        {
            this.onClickListener = onClickListener;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            ItemAction that = (ItemAction) o;

            // Null-safe comparisons: two null texts count as equal, and the same holds for both
            // listeners.
            if (text != null ? !text.equals(that.text) : that.text != null)
                return false;
            if (onCreateViewListener != null ? !onCreateViewListener.equals(that.onCreateViewListener) : that.onCreateViewListener != null)
                return false;
            return onClickListener != null ? onClickListener.equals(that.onClickListener) : that.onClickListener == null;
        }

        @Override
        public int hashCode()
        {
            // Uses the same three fields as equals, with null counted as 0 and a multiplier of 31;
            // all fields null gives 0.
            int result = text != null ? text.hashCode() : 0;
            result = 31 * result + (onCreateViewListener != null ? onCreateViewListener.hashCode() : 0);
            result = 31 * result + (onClickListener != null ? onClickListener.hashCode() : 0);
            return result;
        }
    }
}
