/*
 * Builds a chat account's bottom menu bar from the account's menu list: one equal-width cell per
 * menu, with 1px dividers between cells. A cell with child menus opens a popup list above the
 * bottom bar and stays checked until that popup is dismissed. A leaf cell, or any popup item, goes
 * to handleMenu, which forwards it to the listener set through setOnMenuClickListener.
 * setAccountId must run after initialize has found contentLayout, which all constructors ensure.
 */
package com.quaviro.sled.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.NewAccountMenuModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.CheckedRelativeLayout;

import java.util.List;

public class ChatAccountMenuView extends LinearLayout {
    /**
     * Taken from the inflated layout and left public so outside code can use it, for example to
     * switch back to text input.
     */
    public View toggleView;
    protected ViewGroup contentLayout;
    protected String accountId;

    protected Method.Action1<NewAccountMenuModel> onMenuClickListener;

    public ChatAccountMenuView(Context context) {
        super(context);
        initialize();
    }

    public ChatAccountMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public ChatAccountMenuView(Context context,
                               AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Inflates the layout into this view itself, so the lookups below find children of this view.
     * All three constructors share this path.
     */
    protected void initialize() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.ui_chat_account_menu_view, this);
        toggleView = findViewById(R.id.toggle_input_view);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
    }

    /**
     * Clears earlier cells first, so calling this again replaces the bar instead of appending to
     * it. For three menus, contentLayout ends up with five children (cell, divider, cell, divider,
     * cell). Each cell has weight 1, so the three cells split the width left over by the 1px
     * dividers. The accountId argument is only used to look up the menu list.
     */
    public void setAccountId(String accountId) {
        contentLayout.removeAllViews();

        int paddingLR = UnitConverter.dip2px(getContext(), 3.0F, 0);
        List<NewAccountMenuModel> menuModels = DAccountModel.getById(accountId).getMenuList();
        int len = menuModels.size();
        for (int i = 0; i < len; i++) {
            final NewAccountMenuModel m = menuModels.get(i);
            TextView tv = new TextView(getContext());
            tv.setTextColor(0xFF818181);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setText(m.getMenuTitle());
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);

            View itemView = tv;
            // Parent menus wrap the title in a centered row, with the parent icon before the text
            // and a 5dp gap after the icon.
            if (m.hasChildMenu()) {
                LinearLayout layout = new LinearLayout(getContext());
                layout.setGravity(Gravity.CENTER);
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(R.drawable.chat_ic_account_parent_menu);

                LinearLayout.LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                llp.rightMargin = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 5.0F);
                layout.addView(iv, llp);
                layout.addView(tv);
                itemView = layout;
            }

            final CheckedRelativeLayout relativeLayout = new CheckedRelativeLayout(getContext());
            relativeLayout.setBackgroundResource(R.drawable.chat_account_menu_item_bg);
            relativeLayout.setPadding(paddingLR, 0, paddingLR, 0);
            relativeLayout.setCheckMode(-1);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            relativeLayout.addView(itemView, rlp);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            llp.weight = 1;
            contentLayout.addView(relativeLayout, llp);

            // A divider goes only between cells, never after the last one.
            if(i != len -1) {
                FrameLayout splitView = new FrameLayout(getContext());
                splitView.setBackgroundColor(0xFF939393);
                contentLayout.addView(splitView, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            // m and relativeLayout are final per iteration, so each listener acts on its own menu
            // and cell. The checked state set here is cleared by the popup's dismiss override.
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(m.hasChildMenu()) {
                        showChildMenu(relativeLayout, m);
                        relativeLayout.setChecked(true);
                    }
                    else
                        handleMenu(m);
                }
            });
        }
    }

    /**
     * The context must be an Activity whose layout contains chat_bottom_bar_layout; its height
     * sets how far above the screen bottom the popup appears. The OObject holder lets the item
     * callback reach a popup that is created after the content view. It is filled before
     * showAtLocation, so no item can be clicked while the holder is still empty.
     */
    protected void showChildMenu(final CheckedRelativeLayout parentMenuView, NewAccountMenuModel parentMenuModel) {
        List<NewAccountMenuModel> childMenuModels = parentMenuModel.getSubMenuList();
        View bottomBarLayout = ((Activity) getContext())
                .findViewById(R.id.chat_bottom_bar_layout);

        final OObject<PopupWindow> popWindowObject = new OObject<>();
        View contentView = createChildMenuContentView(childMenuModels, new Method.Action1<NewAccountMenuModel>() {
            @Override
            public void invoke(NewAccountMenuModel menuModel) {
                handleMenu(menuModel);
                popWindowObject.get().dismiss();
            }
        });

        // Overriding dismiss unchecks the parent cell however the popup closes: by an item click,
        // an outside touch or the back key.
        PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT) {
            @Override
            public void showAtLocation(View parent, int gravity, int x, int y) {
                super.showAtLocation(parent, gravity, x, y);
            }

            @Override
            public void dismiss() {
                super.dismiss();
                parentMenuView.setChecked(false);
            }
        };
        popWindowObject.set(popupWindow);

        // A background drawable together with focusable and outside-touchable settings lets
        // touches outside the popup, and the back key, dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopUp_Center);

        int[] location = new int[2];
        parentMenuView.getLocationOnScreen(location);
        // The content is measured with unspecified bounds before it is shown so that its width is
        // known for centering. For a cell at screen x 200 and width 120, with a popup measured at
        // 160 wide, x = 200 + 60 - 80 = 180, which centers the popup over the cell. y is the
        // bottom bar's height, counted from the bottom edge because of BOTTOM gravity.
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        popupWindow.showAtLocation(contentLayout, Gravity.BOTTOM | Gravity.LEFT, location[0] + parentMenuView.getWidth() / 2 - contentView.getMeasuredWidth() / 2, bottomBarLayout.getHeight());
    }

    /**
     * Builds a vertical list of child titles on the popup background and returns it wrapped in a
     * FrameLayout. Each title click passes its own model to onChildItemListener. Full-width 1px
     * dividers go only between items.
     */
    protected View createChildMenuContentView(List<NewAccountMenuModel> childMenuModels, Method.Action1<NewAccountMenuModel> onChildItemListener) {
        int paddingTvTB = UnitConverter.dip2px(getContext(), 9.0F, 1);
        int paddingTvLR = UnitConverter.dip2px(getContext(), 2.0F, 1);
        int marginTvTB = UnitConverter.dip2px(getContext(), 2.0F, 1);
        int paddingLyLR = UnitConverter.dip2px(getContext(), 5.0F, 0);
        int paddingLyB = UnitConverter.dip2px(getContext(), 8.0F, 0);

        FrameLayout frameLayout = new FrameLayout(getContext());
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.chat_account_menu_popup_bg);
        linearLayout.setPadding(paddingLyLR, 0, paddingLyLR, paddingLyB);

        int len = childMenuModels.size();
        for (int i = 0; i < len; i++) {
            final NewAccountMenuModel m = childMenuModels.get(i);
            TextView tv = new TextView(getContext());
            tv.setBackgroundResource(R.drawable.chat_account_child_menu_item_bg);
            tv.setText(m.getMenuTitle());
            tv.setTextColor(0xFF818181);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setPadding(paddingTvLR, paddingTvTB, paddingTvLR, paddingTvTB);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChildItemListener.invoke(m);
                }
            });

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.bottomMargin = marginTvTB;
            llp.topMargin = marginTvTB;
            linearLayout.addView(tv, llp);

            if(i != len -1) {
                FrameLayout splitView = new FrameLayout(getContext());
                splitView.setBackgroundColor(0xFF939393);
                linearLayout.addView(splitView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayout.addView(linearLayout, flp);
        return frameLayout;
    }

    /**
     * Does nothing until a listener has been set, so clicks before setOnMenuClickListener are
     * dropped.
     */
    protected void handleMenu(NewAccountMenuModel menuModel) {
        if(onMenuClickListener != null)
            onMenuClickListener.invoke(menuModel);
    }

    public void setOnMenuClickListener(Method.Action1<NewAccountMenuModel> onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }
}
