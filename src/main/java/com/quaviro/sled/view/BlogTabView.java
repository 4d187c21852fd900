/*
 * A horizontally scrolling strip of checkable tabs built from blog label models, with a sliding
 * indicator under the selected tab. setData sorts the items, sizes every tab to a common width and
 * rebuilds the child views; setSelected then checks the matching child, animates the indicator and
 * notifies the listener. loadFromExtend fills the strip from
 * DBlogLabelModel.getAllBlogLabelModel(). Label list events from BlogEventBus only raise the
 * isNeedNotify flag, which setData clears, and they are ignored while loadFromExtend runs. A
 * per-user SharedPreferences boolean is exposed through the static isUpdate and setUpdate.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.BlogEventBus;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UnitConverter;
import com.google.common.eventbus.Subscribe;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class BlogTabView extends FrameLayout {
    private static final String TAG="BlogTabView";
    protected TabItemModel mCurTabItemModel;
    /**
     * Shared width of every tab and of the indicator. setData can only raise it, and the raised
     * value persists into later setData calls.
     */
    protected int itemWidth = BaseApplication.Instance.getResources().getDimensionPixelSize(R.dimen.blog_tab_item_width);
    protected View indicatorView;
    protected HorizontalScrollView mHorizontalScrollView;
    protected ViewGroup tabContentLayout;

    /**
     * Items in display order after sortList. Each tab view's tag is the matching element, which
     * setSelected relies on to find the tab.
     */
    protected List<TabItemModel> mAlldata = new LinkedList<>();
    /**
     * Label list from the last loadFromExtend; incoming bus events are compared against it.
     */
    protected List<DBlogLabelModel> mLabelModels = new ArrayList<>();
    /**
     * Set when a bus event carries a label list that differs from mLabelModels; cleared only by
     * setData or setNeedNotify.
     */
    protected boolean isNeedNotify = false;
    protected boolean isInitializingData = false;

    public BlogTabView(Context context) {
        super(context);
        initialize();
    }

    public BlogTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        // The two-argument constructor (the one used for XML inflation) subscribes to
        // BlogEventBus; the view unsubscribes when it leaves its window and subscribes again
        // when it is attached to one.
        BlogEventBus.getInstance().registerEventBus(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BlogEventBus.getInstance().registerEventBus(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BlogEventBus.getInstance().unregisterEventBus(this);
    }

    public BlogTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize(){
        // The inflated layout is added as the single child, and the scroll view, content row and
        // indicator are looked up inside it.
        View view = inflate(getContext(), R.layout.blog_tab_view, null);
        addView(view);
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_blog_tab_view);
        tabContentLayout = (ViewGroup) findViewById(R.id.tab_content_layout);
        indicatorView = (View) findViewById(R.id.indicator_view);
    }

    /**
     * Runs for every AllBlogLabelModelList posted on the bus while the view is registered.
     */
    @Subscribe
    public void receiveBlogLabelList(DBlogLabelModel.AllBlogLabelModelList labelModelList){
                if(isInitializingData) // 正在加载数据时，数据会改变，不再重置
                    return;

                // The inner test can only pass when the incoming list is null and the stored one
                // is not. Taken together, the flag is raised whenever the two lists differ, and a
                // null list against a null list is no change.
                if(labelModelList.getBlogLabelModels() == null
                        || labelModelList.getBlogLabelModels().equals(BlogTabView.this.mLabelModels)) {
                    if(BlogTabView.this.mLabelModels != null &&
                            !BlogTabView.this.mLabelModels.equals(labelModelList.getBlogLabelModels()))
                        isNeedNotify = true;
                    return;
                }
                isNeedNotify = true;

    }

    public boolean isNeedNotify() {
        return isNeedNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        isNeedNotify = needNotify;
    }

    /**
     * Rebuilds the strip from data, which must hold at least one item because the first element is
     * selected at the end. The list is sorted in place and kept by reference, not copied.
     */
    public void setData(List<TabItemModel> data){
        sortList(data);
        isNeedNotify = false;
        mAlldata = data;
        tabContentLayout.removeAllViews();
        // First pass: inflate a throwaway tab per item and measure it unconstrained to find the
        // widest label.
        int maxItemWidth = 0;
        for(final TabItemModel itemModel : mAlldata){
            CheckedTextView itemView = (CheckedTextView) inflate(getContext(), R.layout.blog_tab_item_view, null);
            itemView.setText(itemModel.getText());
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            itemView.measure(w, h);
            int labelWidth = itemView.getMeasuredWidth();
            if (labelWidth > maxItemWidth){
                maxItemWidth = labelWidth;
            }
        }

        // Example: with a dimension width of 120 px and a widest label of 150 px, itemWidth
        // becomes 158 and the indicator is resized to match. If no label is wider, both keep their
        // current width.
        if(maxItemWidth > itemWidth){
            itemWidth = maxItemWidth+8;
            ViewGroup.LayoutParams lp = indicatorView.getLayoutParams();
            if(lp == null)
                lp = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = itemWidth;
            indicatorView.setLayoutParams(lp);
        }

        // Second pass creates the real tabs. Their width comes from the itemWidth fixed by the
        // first pass, so all tabs are equally wide.
        for(final TabItemModel itemModel : mAlldata){
            CheckedTextView itemView = (CheckedTextView) inflate(getContext(), R.layout.blog_tab_item_view, null);
            itemView.setText(itemModel.getText());
            itemView.setTag(itemModel);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(itemModel);
                }
            });
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if(lp == null)
                lp = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = itemWidth;
            itemView.setLayoutParams(lp);
                // The width and height passed here are what the row uses for the child.
                tabContentLayout.addView(itemView,itemWidth,LayoutParams.MATCH_PARENT);
        }
        // Selects the first item and runs the indicator animation, which also fires the listener.
        setSelected(mAlldata.get(0));
    }

    private void sortList(List<TabItemModel> data) {
        if (data != null && data.size() > 0) {
            // Orders by labelOrder parsed as an integer, then by text. "2" sorts before "10"
            // because 2 - 10 = -8. A labelOrder that does not parse throws NumberFormatException,
            // and a null element compares equal to anything.
            Collections.sort(data, new Comparator<TabItemModel>() {
                @Override
                public int compare(TabItemModel lhs, TabItemModel rhs) {
                    if (lhs != null && rhs != null) {
                        int reuslt = (Integer.parseInt(lhs.getLabelOrder()) - Integer.parseInt(
                                rhs.getLabelOrder()));
                        if (reuslt == 0) {
                            reuslt = lhs.getText().compareTo(rhs.getText());
                        }
                        return reuslt;
                    }
                    return 0;
                }
            });
        }
    }

    public List<TabItemModel> getData(){
        return mAlldata;
    }

    /**
     * Returns the first item whose labelId equals labelId, or null for an empty id, no data or no
     * match.
     */
    public TabItemModel getByLabelId(String labelId){
        if(TextUtils.isEmpty(labelId) || mAlldata == null || mAlldata.isEmpty())
            return null;
        for(TabItemModel model : mAlldata)
            if(model != null && labelId.equals(model.getLabelId()))
                return model;
        return null;
    }

    public void setSelected(TabItemModel model) {
        setSelected(model, true);
    }

    /**
     * Wraps the label in a new TabItemModel. It matches an existing tab only if
     * TabItemModel.equals holds over key, text, labelId, labelOrder and model; otherwise the first
     * tab is chosen.
     */
    public void setSelected(DBlogLabelModel model){
        setSelected(TabItemModel.createTabItemModel(model), true);
    }



    /**
     * Falls back to the first item when model is not in mAlldata, which requires mAlldata to be
     * non-empty. When mAlldata is null, model is used as given.
     */
    public void setSelected(final TabItemModel model, boolean startAnim){
        final TabItemModel tempModel = mAlldata != null && !mAlldata.contains(model)
                ? mAlldata.get(0) : model;
        final int len = tabContentLayout.getChildCount();

        // First and last tabs are read before the loop so the end-of-animation scroll can locate
        // the strip's edges on screen.
        final CheckedTextView lastItemView = ((CheckedTextView)tabContentLayout.getChildAt(tabContentLayout.getChildCount()-1));
        final CheckedTextView firstItemView = ((CheckedTextView)tabContentLayout.getChildAt(0));
        final int displayWidth = UnitConverter.getDisplayWidth(getContext());
        for(int i = 0; i < len; i++) {
            final int position = i;
            final CheckedTextView itemView = ((CheckedTextView) tabContentLayout.getChildAt(i));
            // Exactly the tab tagged with an equal model is checked; every other tab is unchecked.
            if (tempModel.equals(itemView.getTag())) {
                itemView.setChecked(true);
                if (startAnim) {
                    // Slides the indicator to the selected tab's left edge in the row, so the tab
                    // must already be laid out for getLeft to be meaningful.
                    ValueAnimator anim = ObjectAnimator.ofFloat(
                            indicatorView, "translationX",
                            itemView.getLeft());
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            LogPrint.debug(TAG,"onAnimationEnd:"+animator);
                            // How far the row extends past the display width; scrolling is
                            // attempted only when at least one whole tab lies off screen.
                            int contentMaxWidth = tabContentLayout.getWidth()-displayWidth;

                            // scroll the tab strip so the selected tab stays in view
                            if(contentMaxWidth >= itemWidth) {
                                int[] firstItemViewLocal = new int[2];
                                int[] selectItemViewLocal = new int[2];
                                int[] lastItemViewLocal = new int[2];
                                int[] tabContentLocal = new int[2];
                                itemView.getLocationOnScreen(selectItemViewLocal);
                                firstItemView.getLocationOnScreen(firstItemViewLocal);
                                tabContentLayout.getLocationOnScreen(tabContentLocal);
                                lastItemView.getLocationOnScreen(lastItemViewLocal);
                                // Example with itemWidth 200 and the selected tab at position 3.
                                // If the last tab reaches the right screen edge and the selected
                                // tab has a full tab's room to its left, the strip scrolls to 600,
                                // bringing the selected tab to the left edge. Otherwise, if the
                                // first tab is scrolled off to the left and the selected tab fits
                                // on screen, it scrolls to 400, leaving one tab before it.
                                if (lastItemViewLocal[0] + itemWidth>=displayWidth&&selectItemViewLocal[0]-itemWidth >= 0){
                                        mHorizontalScrollView.smoothScrollTo(position * itemWidth, 0);
                                } else if(firstItemViewLocal[0]<0&&selectItemViewLocal[0]+itemWidth<=displayWidth) {
                                    mHorizontalScrollView.smoothScrollTo((position-1) * itemWidth, 0);
                                }
                                LogPrint.debug(TAG,"tabContentLayout");
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                }
            } else
                itemView.setChecked(false);
        }
        // The current item and the listener call below happen with or without animation, so a
        // selection is always reported.
        mCurTabItemModel = tempModel;
        if (onSelectedListener != null) {
            int index = 0;
            if(mAlldata != null)
                index= mAlldata.indexOf(tempModel);

            // indexOf returns -1 when mAlldata does not contain tempModel, as happens when
            // mAlldata was null and model was taken as given; the listener then gets 0.
            if(index < 0) index = 0;
            onSelectedListener.onSelected(tempModel, index);
        }
    }

    public TabItemModel getCurTabItemModel() {
        return mCurTabItemModel;
    }

    /**
     * Compares only labelId, unlike equals, so a rebuilt model with the same id counts as
     * selected; a null labelId never matches.
     */
    public boolean isSelected(TabItemModel model){
        if(model == null || mCurTabItemModel == null) return false;
        return model.getLabelId() != null && model.getLabelId().equals(mCurTabItemModel.getLabelId());
    }

    protected OnSelectedListener onSelectedListener;
    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Rebuilds the strip from all stored labels. When there are none, it passes an empty list to
     * setData.
     */
    public void loadFromExtend(){

        try {
            // Keeps receiveBlogLabelList from raising the flag while mLabelModels and the tabs are
            // being replaced; the finally block always lowers it again.
            isInitializingData = true;
            List<TabItemModel> data = new ArrayList<>();
            mLabelModels = DBlogLabelModel.getAllBlogLabelModel();
            if(BlogTabView.this.mLabelModels != null && BlogTabView.this.mLabelModels.size() > 0) {
                // mAlldata is cleared and refilled in place, then handed to setData, which sorts
                // that same list.
                if(mAlldata == null) mAlldata = new LinkedList<>();
                mAlldata.clear();
                for (DBlogLabelModel blogLabelModel : BlogTabView.this.mLabelModels) {
                    mAlldata.add(TabItemModel.createTabItemModel(blogLabelModel));
                }
                setData(mAlldata);
            } else {
                setData(data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogPrint.debug("BlogTabViewLog", "items:" + e.toString());
        } finally {
            isInitializingData = false;
        }
    }

    /**
     * Reads the flag from a preferences file named by the key plus the logged-in user id, so each
     * user has a separate value; the default is false.
     */
    public static boolean isUpdate(){
        return BaseApplication.Instance.getSharedPreferences(
                BLOG_TAB_VIEW_SP_KEY + ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), Context.MODE_PRIVATE)
                .getBoolean(BLOG_TAB_VIEW_VALUE_SP_KEY, false);
    }

    protected static final String BLOG_TAB_VIEW_SP_KEY = "blog_tab_view_sp_key";
    protected static final String BLOG_TAB_VIEW_VALUE_SP_KEY = "blog_tab_view_value_sp_key";

    public static void setUpdate(boolean isUpdate){
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(
                BLOG_TAB_VIEW_SP_KEY + ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread and its result is ignored.
        sp.edit().putBoolean(BLOG_TAB_VIEW_VALUE_SP_KEY, isUpdate).commit();
    }

    /**
     * Receives the selected item and its index in the sorted data, or 0 when it is absent.
     */
    public static interface OnSelectedListener {
        void onSelected(TabItemModel model, int position);
    }

    public static class TabItemModel {
        String key;
        String text;
        DBlogLabelModel model;
        String labelOrder;
        String labelId;
        String action;
        /**
         * Only labels with this navigation type get their description copied into action.
         */
        public static final int ACTION_NAVI_TYPE = 11;

        int naviType;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public DBlogLabelModel getModel() {
            return model;
        }

        public void setModel(DBlogLabelModel model) {
            this.model = model;
        }

        public String getLabelOrder() {
            return labelOrder;
        }

        public void setLabelOrder(String labelOrder) {
            this.labelOrder = labelOrder;
        }

        public String getLabelId() {
            return labelId;
        }

        public void setLabelId(String labelId) {
            this.labelId = labelId;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public int getNaviType() {
            return naviType;
        }

        public void setNaviType(int naviType) {
            this.naviType = naviType;
        }

        /**
         * Copies id, name, order and navigation type from the label. key is shared by all items
         * from DBlogLabelModel.getDataKey(), and labelOrder is stored as text for sortList to
         * parse.
         */
        public static TabItemModel createTabItemModel(DBlogLabelModel model){
            TabItemModel tabItemModel = new TabItemModel();
            tabItemModel.setLabelId(model.getId());
            tabItemModel.setModel(model);
            tabItemModel.setText(model.getName());
            tabItemModel.setKey(DBlogLabelModel.getDataKey());
            tabItemModel.setLabelOrder(String.valueOf(model.getLabelOrder()));
            if(model.getNaviType()==ACTION_NAVI_TYPE) {
                tabItemModel.setAction(model.getLabelDescription());
            }
            tabItemModel.setNaviType(model.getNaviType());
            return tabItemModel;
        }

        /**
         * Equality and hashCode use the same five fields and leave out action and naviType, so two
         * items that differ only in those are equal and hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TabItemModel that = (TabItemModel) o;

            if (key != null ? !key.equals(that.key) : that.key != null) return false;
            if (text != null ? !text.equals(that.text) : that.text != null) return false;
            if (labelId != null ? !labelId.equals(that.labelId) : that.labelId != null) return false;
            if (labelOrder != null ? !labelOrder.equals(that.labelOrder) : that.labelOrder != null) return false;
            return model != null ? model.equals(that.model) : that.model == null;

        }

        @Override
        public int hashCode() {
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (text != null ? text.hashCode() : 0);
            result = 31 * result + (labelId != null ? labelId.hashCode() : 0);
            result = 31 * result + (labelOrder != null ? labelOrder.hashCode() : 0);
            result = 31 * result + (model != null ? model.hashCode() : 0);
            return result;
        }
    }
}
