/*
 * A RelativeLayout toolbar that binds its child views by id once inflation finishes, then applies
 * a default style. A menu resource is inflated through a PopupMenu, and the style's isPopMenu flag
 * decides where its items appear: in a PopupWindow list opened from the more button, or in two
 * fixed slots that take the first two items. Clicks on slots or list rows go to two optional
 * listeners, one given the clicked view and one given the MenuItem. setStyle reads child views and
 * re-runs setMenuRes once a menu is stored, so styles and menus only work after onFinishInflate.
 */
package net.lanvevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

public class AblityToolBar extends RelativeLayout {

    /**
     * Created in every constructor and replaced by a new PopupWindow each time popMenuShow builds
     * the list.
     */
    PopupWindow mMenuPopup;
    private TextView mTitle;
    private ViewGroup mBackView;
    private ViewGroup mMenuView1;
    private ViewGroup mMenuView2;
    private ViewGroup mMenuMore;
    private PopupMenu mPopupMenu;
    /**
     * menu文件
     */
    private int mMenuRes = -1;
    /**
     * Menu taken from the PopupMenu in setMenuRes; it is null until then, and the slot click
     * handlers read items 0 and 1 from it.
     */
    private Menu mMenu;
    /**
     * 样式
     */
    private AblityToolBarStyle style;
    /**
     * 左上
     */
    private ImageView mLeftIV;
    private TextView mLeftTV;
    /**
     * Kept so that onFinishInflate can still show text given before the views were found;
     * setLeftImg clears it.
     */
    private String mLeftText = null;


    /**
     * Each constructor only creates the initial popup; child views are looked up later, in
     * onFinishInflate.
     */
    public AblityToolBar(Context context) {
        super(context);
        mMenuPopup = new PopupWindow(getContext());
    }

    public AblityToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenuPopup = new PopupWindow(getContext());
    }

    public AblityToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMenuPopup = new PopupWindow(getContext());
    }

    public AblityToolBarStyle getStyle() {
        return style;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups are by id inside this layout; the two menu slots get click handlers only when
        // they are present.
        mBackView = findViewById(R.id.toolbar_back);
        mMenuView1 = findViewById(R.id.toolbar_menu1);
        mMenuView2 = findViewById(R.id.toolbar_menu2);
        mTitle = findViewById(R.id.toolbar_title);
        mMenuMore = findViewById(R.id.toolbar_menu_more);
        if (mMenuView1 != null) {
            mMenuView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        // Each slot holds an image as child 0 and text as child 1, and setMenuRes
                        // hides the unused one, so the visible child is the view reported.
                        if (mMenuView1.getChildAt(0).getVisibility() == View.VISIBLE) {
                            onMenuItemClickListener.onMenuItemClick(mMenuView1.getChildAt(0));
                        } else {
                            onMenuItemClickListener.onMenuItemClick(mMenuView1.getChildAt(1));
                        }
                    }
                    if (mOnMenuItemSelectedListener != null) {
                        // Slot 1 reports item 0 because setMenuRes fills slot 1 from item 0.
                        MenuItem item = mMenu.getItem(0);
                        if (item != null) {
                            mOnMenuItemSelectedListener.onMenuItemSelected(item);
                        }
                    }
                }
            });
        }
        if (mMenuView2 != null) {
            mMenuView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        if (mMenuView2.getChildAt(0).getVisibility() == View.VISIBLE) {
                            onMenuItemClickListener.onMenuItemClick(mMenuView2.getChildAt(0));
                        } else {
                            onMenuItemClickListener.onMenuItemClick(mMenuView2.getChildAt(1));
                        }
                    }
                    if (mOnMenuItemSelectedListener != null) {
                        // Slot 2 reports item 1, matching the item that setMenuRes puts into it.
                        MenuItem item = mMenu.getItem(1);
                        if (item != null) {
                            mOnMenuItemSelectedListener.onMenuItemSelected(item);
                        }
                    }
                }
            });
        }
        // The left control shows its icon by default; text replaces it only if setLeftText was
        // called before inflation finished.
        mLeftIV = (ImageView) findViewById(R.id.ability_toolbar_menu_left_0_icon);
        mLeftTV = (TextView) findViewById(R.id.ability_toolbar_menu_left_0_text);
        mLeftTV.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mLeftText)) {
            mLeftIV.setVisibility(View.GONE);
            mLeftTV.setVisibility(View.VISIBLE);
            mLeftTV.setText(mLeftText);
        }
        // The style is applied last because setStyle changes the back, more and title views found
        // above.
        this.setStyle(getBlueStyle());
    }

    /**
     * A null or empty title hides the title view instead of leaving a blank gap.
     */
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public String getTitle() {
        if (mTitle == null) {
            return "";
        }
        // Appending an empty string turns the CharSequence into a String; before inflation the
        // method returns "".
        return mTitle.getText() + "";
    }

    public void hideBackView() {
        mBackView.setVisibility(View.GONE);
    }

    public void setBackViewIcon(Drawable drawable) {
        // Expects the back container's first child to be an ImageView.
        ImageView backViewIcon = (ImageView) mBackView.getChildAt(0);
        backViewIcon.setImageDrawable(drawable);
    }


    public void setmMenuMoreIcon(Drawable drawable) {
        // Expects the more button's first child to be an ImageView.
        ImageView backViewIcon = (ImageView) mMenuMore.getChildAt(0);
        backViewIcon.setImageDrawable(drawable);
    }

    public void popMenuShow(final Menu menu, View moreView) {
        //判断是否显示出来了,如果显示出来了先释放
        if (mMenuPopup == null && mMenuPopup.isShowing()) {
            mMenuPopup.dismiss();
        } else {
            // A new window and list layout are built on each call, so the rows follow the menu's
            // current visible and enabled state.
            mMenuPopup = new PopupWindow(getContext());
            LinearLayout menuView = (LinearLayout) View.inflate(getContext(), R.layout.menu, null);
            // Rows are added only after setMenuRes has created mPopupMenu; before that the popup
            // shows the empty list layout.
            if (mPopupMenu != null) {
                for (int i = 0; i < menu.size(); i++) {
                    final MenuItem menuItem = menu.getItem(i);
                    // Hidden or disabled items get no row.
                    if (menuItem.isVisible() && menuItem.isEnabled()) {
                        View itemView = View.inflate(getContext(), R.layout.item_ability_toolbar, null);
                        // The row view takes the item's id, so the view listener can tell rows
                        // apart with getId.
                        itemView.setId(menuItem.getItemId());
                        ImageView iv = (ImageView) itemView.findViewById(R.id.menu_item_icon);
                        if (menuItem.getIcon() != null) {
                            // The icon is set as a drawable, so any drawable type is shown.
                            iv.setImageDrawable(menuItem.getIcon());
                        }
                        iv.setVisibility(menuItem.getIcon() != null ? View.VISIBLE : GONE);
                        TextView tv = (TextView) itemView.findViewById(R.id.menu_item_text);
                        tv.setText(menuItem.getTitle());
                        // A row click goes to both listeners: the view listener gets the row view
                        // and the selected listener gets the captured MenuItem.
                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onMenuItemClickListener != null) {
                                    onMenuItemClickListener.onMenuItemClick(v);
                                }
                                if (mOnMenuItemSelectedListener != null) {
                                    mOnMenuItemSelectedListener.onMenuItemSelected(menuItem);
                                }
                            }
                        });
                        menuView.addView(itemView);
                    }
                }
            }
            // measure(0, 0) passes UNSPECIFIED specs, so the list reports its natural size, which
            // then sets the popup's width and height.
            menuView.measure(0, 0);
            int width = menuView.getMeasuredWidth();
            int height = menuView.getMeasuredHeight();

            int[] location = new int[2];
            // Screen position of the more button; only its y value is used.
            moreView.getLocationOnScreen(location);
            mMenuPopup.setContentView(menuView);
            mMenuPopup.setWidth(width);
            mMenuPopup.setHeight(height);
            mMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // Together with the background set above, this lets a tap outside the popup dismiss
            // it.
            mMenuPopup.setOutsideTouchable(true);
            mMenuPopup.setTouchable(true);
            // Anchors the popup to the window's top-end corner, shifted down by the button's top
            // plus its height; for example, a button at y=100 that is 48 high puts the popup's top
            // at y=148.
            mMenuPopup.showAtLocation(moreView, Gravity.TOP | Gravity.END, 0, location[1] + moreView.getMeasuredHeight());
        }
    }

    /**
     * 设置menu
     *
     * @param menuRes menu资源文件
     */
    public void setMenuRes(int menuRes) {
        // -1 is the "no menu" value that mMenuRes also starts with, so it is ignored.
        if (menuRes == -1)
            return;
        // Each call creates a new PopupMenu anchored on the more button, so re-running it from
        // setStyle replaces the menu object.
        mPopupMenu = new PopupMenu(mMenuMore.getContext(), mMenuMore);
        this.mMenuRes = menuRes;
        mPopupMenu.inflate(mMenuRes);
        mMenu = mPopupMenu.getMenu();
        // Popup style shows the more button only if the menu has items and opens the custom list
        // on click; any other style fills the fixed slots.
        if (style != null && style.isPopMenu) {
            if (mMenu.size() > 0) {
                mMenuMore.setVisibility(VISIBLE);
                mMenuMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popMenuShow(mMenu, mMenuMore);
                    }
                });
                mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onMenuItemClickListener.onMenuItemClick(item.getActionView());
                        if (mOnMenuItemSelectedListener != null) {
                            mOnMenuItemSelectedListener.onMenuItemSelected(item);
                        }
                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
            }
        } else {
            Log.i("size", "size" + mMenu.size());
            // Only items 0 and 1 have slots; at index 2 the method returns, so a four-item menu
            // fills both slots and shows the rest nowhere.
            for (int i = 0; i < mMenu.size(); i++) {
                ViewGroup parent;
                if (i == 0) {
                    parent = mMenuView1;
                } else if (i == 1) {
                    parent = mMenuView2;
                } else {
                    return;
                }
                parent.setVisibility(View.VISIBLE);
                // Whether a slot shows an icon or text, which id it gets, and the icon or title
                // shown all follow item i.
                if (mMenu.getItem(i).getIcon() != null) {
                    // The hidden child is the one the slot's click handler passes over when it
                    // picks which view to report.
                    parent.getChildAt(0).setId(mMenu.getItem(i).getItemId());
                    ImageView iv = (ImageView) parent.getChildAt(0);
                    iv.setImageDrawable(mMenu.getItem(i).getIcon());
                    parent.getChildAt(1).setVisibility(View.GONE);
                } else {
                    parent.getChildAt(1).setId(mMenu.getItem(i).getItemId());
                    TextView tv = (TextView) parent.getChildAt(1);
                    tv.setText(mMenu.getItem(i).getTitle());
                    parent.getChildAt(0).setVisibility(View.GONE);
                }
            }
        }
    }

    public void setStyle(AblityToolBarStyle style) {
        // A null style falls back to a new blue style.
        this.style = null;
        if (style == null) {
            this.style = getBlueStyle();
        } else {
            this.style = style;
        }
        // Any field left at -1 leaves that part unchanged; the back icon also needs bgColorRes, so
        // with the blue style (bgColorRes -1) the back icon stays as inflated.
        if (this.style.bgColorRes != -1 && this.style.backIconRes != -1) {
            ImageView backIV = (ImageView) mBackView.getChildAt(0);
            backIV.setImageResource(this.style.backIconRes);
        }
        if (this.style.moreIconRes != -1) {
            ImageView moreIV = (ImageView) mMenuMore.getChildAt(0);
            moreIV.setImageResource(this.style.moreIconRes);
        }
        if (this.style.titleColorRes != -1) {
            // titleColorRes is a color resource id, resolved to a color here.
            mTitle.setTextColor(getResources().getColor(this.style.titleColorRes));
        }
        if (this.style.btnSize != -1) {
            // btnSize is a dimension resource id; its pixel value sets both the width and height
            // of the back icon, which must have RelativeLayout params.
            LayoutParams params = (RelativeLayout.LayoutParams) mBackView.getChildAt(0).getLayoutParams();
            params.height = getResources().getDimensionPixelOffset(this.style.btnSize);
            params.width = getResources().getDimensionPixelOffset(this.style.btnSize);
            mBackView.getChildAt(0).setLayoutParams(params);
        }
        // Re-applies a stored menu so the new style's isPopMenu choice takes effect.
        if (mMenuRes != -1) {
            setMenuRes(mMenuRes);
        }
    }

    public AblityToolBarStyle getBlueStyle() {
        // Returns a new style on each call, with fixed slots and a white title; the other fields
        // stay -1.
        AblityToolBarStyle style = new AblityToolBarStyle();
        //左上图标
        style.backIconRes = R.drawable.topbar_back;
        //更多菜单
        style.isPopMenu = false;
        //标题颜色
        style.titleColorRes = R.color.white;
        return style;

    }

    /**
     * 返回透明风格
     */
    public AblityToolBarStyle getTransparentStyle() {
        // Popup-menu variant that sets every field, bgColorRes included, so setStyle also applies
        // its back icon.
        AblityToolBarStyle style = new AblityToolBarStyle();
        //透明
        style.bgColorRes = R.color.transparent;
        //左上图标
        style.backIconRes = R.drawable.ic_back;
        //更多菜单
        style.isPopMenu = true;
        //更多按钮图标
        style.moreIconRes = R.drawable.ic_menu;
        //标题颜色
        style.titleColorRes = R.color.black;
        //按钮大小
        style.btnSize = R.dimen.toolbar_btn_size2;
        return style;
    }

    /**
     * 左上按钮点击监听
     */
    public void setOnBackOnClickListener(OnClickListener onBackOnClickListener) {
        if (mBackView == null) {
            return;
        }
        // A null listener is ignored, so an existing back listener can't be cleared here; before
        // inflation the call does nothing.
        if (onBackOnClickListener == null) {
            return;
        }
        mBackView.setOnClickListener(onBackOnClickListener);
    }

    /**
     * 给menu设置点击事件
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        // Receives the clicked view: a slot child, a popup row, or the PopupMenu item's action
        // view.
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setonMenuItemSelectedListener(OnMenuItemSelectedListener onMenuItemSelectedListener2) {
        // Receives the MenuItem for slot, popup-row and PopupMenu clicks.
        this.mOnMenuItemSelectedListener = onMenuItemSelectedListener2;
    }

    /**
     * 左上控件
     */
    public void setLeftText(String text) {
        // Text is stored first so onFinishInflate can apply it when this runs before the views
        // exist; empty text leaves the current display as it is.
        mLeftText = text;
        if (TextUtils.isEmpty(mLeftText)) {
            return;
        }
        if (mLeftIV == null || mLeftTV == null) {
            return;
        }
        mLeftIV.setVisibility(View.GONE);
        mLeftTV.setVisibility(View.VISIBLE);
        mLeftTV.setText(mLeftText);
    }

    /**
     * 左上控件
     *
     * @param drawable 左上图标
     */
    public void setLeftImg(Drawable drawable) {
        // Clearing the stored text stops a later onFinishInflate from switching back to text;
        // before inflation the drawable itself is not kept.
        mLeftText = null;
        if (mLeftIV == null || mLeftTV == null) {
            return;
        }
        mLeftIV.setVisibility(View.VISIBLE);
        mLeftTV.setVisibility(View.GONE);
        mLeftIV.setImageDrawable(drawable);
    }

    /**
     * 设置左上图标的可见性
     */
    public void setLeftVisible(int isVisible) {
        // Takes a View visibility constant and applies it to the icon only, not to the text.
        if (mLeftIV == null) {
            return;
        }
        mLeftIV.setVisibility(isVisible);
    }


    /**
     * Menu点击接口
     *
     */
    public interface OnMenuItemClickListener {
        /**
         * Receives the view that was clicked.
         */
        void onMenuItemClick(View item);
    }

    /**
     * Menu点击接口
     *
     */
    public interface OnMenuItemSelectedListener {
        /**
         * Receives the MenuItem behind the click.
         */
        void onMenuItemSelected(MenuItem menuItem);
    }

    /**
     * Menu响应事件
     */
    public OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Optional; every handler that calls it checks it for null first.
     */
    public OnMenuItemSelectedListener mOnMenuItemSelectedListener;

    /**
     * Toolbar的样式
     *
     */
    public class AblityToolBarStyle {
        //背景颜色
        int bgColorRes = -1;
        //返回按钮图标
        int backIconRes = -1;
        //更多按钮图标
        int moreIconRes = -1;
        //标题颜色
        int titleColorRes = -1;
        //按钮大小
        int btnSize = -1;
        //是否是弹出式menu
        boolean isPopMenu = false;

        /**
         * @return the bgColorRes
         */
        public int getBgColorRes() {
            // A -1 in any int field means "not set", and setStyle skips that part; as an inner
            // class, a style needs a toolbar instance to be created.
            return bgColorRes;
        }

        /**
         * @param bgColorRes 要设置的 bgColorRes
         */
        public void setBgColorRes(int bgColorRes) {
            this.bgColorRes = bgColorRes;
        }

        /**
         * @return the backIconRes
         */
        public int getBackIconRes() {
            return backIconRes;
        }

        /**
         * @param backIconRes 要设置的 backIconRes
         */
        public void setBackIconRes(int backIconRes) {
            this.backIconRes = backIconRes;
        }

        /**
         * @return the moreIconRes
         */
        public int getMoreIconRes() {
            return moreIconRes;
        }

        /**
         * @param moreIconRes 要设置的 moreIconRes
         */
        public void setMoreIconRes(int moreIconRes) {
            this.moreIconRes = moreIconRes;
        }

        /**
         * @return the titleColorRes
         */
        public int getTitleColorRes() {
            return titleColorRes;
        }

        /**
         * @param titleColorRes 要设置的 titleColorRes
         */
        public void setTitleColorRes(int titleColorRes) {
            this.titleColorRes = titleColorRes;
        }

        /**
         * @return the btnSize
         */
        public int getBtnSize() {
            return btnSize;
        }

        /**
         * @param btnSize 要设置的 btnSize
         */
        public void setBtnSize(int btnSize) {
            // Expects a dimension resource id, not a pixel count; setStyle turns it into pixels.
            this.btnSize = btnSize;
        }

        /**
         * @return the isPopMenu
         */
        public boolean isPopMenu() {
            return isPopMenu;
        }

        /**
         * @param isPopMenu 要设置的 isPopMenu
         */
        public void setPopMenu(boolean isPopMenu) {
            // Read only by setMenuRes, so a change takes effect on the next setStyle or setMenuRes
            // call.
            this.isPopMenu = isPopMenu;
        }

    }


}
