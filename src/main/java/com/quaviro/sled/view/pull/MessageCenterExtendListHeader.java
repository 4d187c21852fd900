/*
 * Header for a pull-to-extend layout that holds a service grid and an expand indicator. As the
 * header is pulled, onPull fills and moves the indicator and slides the grid wrapper into view. A
 * per-user preference records whether the panel has been shown. Until it has, the first onResume
 * waits for layout and scrolls the panel fully open. After that, onResume hides the panel unless a
 * grid tap asked to keep it. setServiceGridView and setPullExtendLayout must be called first,
 * because onResume, hide and refresh use those views.
 */
package com.quaviro.sled.view.pull;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.MostUsedServiceLayout;

public class MessageCenterExtendListHeader extends ExtendLayout {

    protected ExpendPoint expendPoint;
    protected MostUsedServiceLayout serviceGridView;
    protected ViewGroup serviceLayoutWrapper;
    protected PullExtendLayout pullExtendLayout;
    /**
     * A fixed 60dp converted to pixels once. It is the pull distance over which the indicator
     * fills, and it is also the value getContentSize returns.
     */
    protected float containerHeight = UnitConverter.dip2px(BaseApplication.Instance, 60);
    /**
     * Set by onArrivedListHeight and cleared by onReset; while it is true, onPull stops animating
     * the indicator.
     */
    protected boolean arrivedListHeight = false;
    /**
     * Mirrors the "hasDisplayed" preference. Once it is true, onResume no longer auto-opens the
     * panel, and refresh and refreshToTop start working.
     */
    protected boolean hasDisplayed = false;
    /**
     * A one-shot flag: a grid tap or the setter sets it, and the next onResume consumes it.
     */
    protected boolean isKeepServerPanelOnResume = false;

    public MessageCenterExtendListHeader(Context context) {
        super(context);
        initialize();
    }

    public MessageCenterExtendListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MessageCenterExtendListHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    protected void initialize() {
        hasDisplayed = getSharedPreferences().getBoolean("hasDisplayed", false);
    }

    protected SharedPreferences getSharedPreferences() {
        // The user id in the file name gives each logged-in user a separate flag. Login info must
        // therefore be available when the constructor calls initialize.
        return getContext().getSharedPreferences("MessageCenterExtendListHeader_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), Context.MODE_PRIVATE);
    }

    @Override
    protected void bindView(View container) {
        // Both views come from the layout that createLoadingView inflates.
        serviceLayoutWrapper = (ViewGroup) findViewById(R.id.service_layout_wrapper);
        expendPoint = (ExpendPoint) findViewById(R.id.expend_point);
    }

    public void setServiceGridView(MostUsedServiceLayout serviceGridView) {
        this.serviceGridView = serviceGridView;
        // Any previous grid is replaced, and the wrapper found in bindView must already exist.
        serviceLayoutWrapper.removeAllViews();
        serviceLayoutWrapper.addView(serviceGridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        serviceGridView.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This makes the next onResume leave the panel open instead of hiding it.
                isKeepServerPanelOnResume = true;
            }
        });
    }

    public void setKeepServerPanelOnResume(boolean keepServerPanelOnResume) {
        isKeepServerPanelOnResume = keepServerPanelOnResume;
    }

    public void setPullExtendLayout(PullExtendLayout pullExtendLayout) {
        this.pullExtendLayout = pullExtendLayout;
    }

    public void refreshToTop() {
        if(ATCompileUtil.ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE == ATCompileUtil.QuickServiceGridShowMode.HIDE
                || ATCompileUtil.ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE == ATCompileUtil.QuickServiceGridShowMode.HIDE_BUT_EDIT_PAGE_SHOW_HOME)
            return;
        if(!hasDisplayed || pullExtendLayout == null)
            return;
        // A negative target opens the header. For example, a 240px wrapper gives
        // smoothScrollTo(-240), which shows the whole grid.
        pullExtendLayout.smoothScrollTo(-getListSize());
    }

    public void refresh() {
        // Same as refreshToTop, but without the build-time show-mode check.
        if(!hasDisplayed || pullExtendLayout == null)
            return;
        pullExtendLayout.smoothScrollTo(-getListSize());
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        return LayoutInflater.from(context).inflate(R.layout.message_center_extend_list_header, null);
    }

    protected boolean isReady() {
        return serviceGridView != null;
    }

    public void onResume() {
        if(isReady()) {
            serviceGridView.onResume();
            if(!hasDisplayed) {
                // Waiting for layout ensures getListSize returns the measured height instead of 0.
                // The listener removes itself so it fires once, and it rechecks hasDisplayed in
                // case onPull set it meanwhile.
                serviceLayoutWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        serviceLayoutWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (!hasDisplayed) {
                            pullExtendLayout.smoothScrollTo(-getListSize());
                        }
                    }
                });
            }
        }
        // This runs even when the grid is not set yet, and hide needs pullExtendLayout.
        if(!isKeepServerPanelOnResume)
            hide();
        // Resetting here means each keep request covers only a single resume.
        isKeepServerPanelOnResume = false;
    }

    public void hide() {
        // Scroll offset 0 means the panel is already closed, so hasDisplayed is left unchanged.
        if(pullExtendLayout.getScrollY() == 0)
            return;
        // Closes at once, unlike hideWithAnimation, which scrolls closed.
        pullExtendLayout.hideHeaderLayout();
        hasDisplayed = true;
    }

    public void hideWithAnimation() {
        if(pullExtendLayout.getScrollY() == 0)
            return;
        pullExtendLayout.smoothScrollTo(0);
        hasDisplayed = true;
    }

    @Override
    public int getContentSize() {
        return (int) containerHeight;
    }

    @Override
    public int getListSize() {
        // The full open distance is the wrapper's laid-out height, which is 0 before layout.
        return serviceLayoutWrapper.getHeight();
    }

    @Override
    protected void onReset() {
        // Restores the starting look of the indicator and wrapper, and lets onPull animate again.
        expendPoint.setVisibility(View.VISIBLE);
        expendPoint.setAlpha(1f);
        expendPoint.setTranslationY(0);
        serviceLayoutWrapper.setTranslationY(0);
        arrivedListHeight = false;
    }

    @Override
    protected void onReleaseToRefresh() {

    }

    @Override
    protected void onPullToRefresh() {

    }

    @Override
    protected void onArrivedListHeight() {
        arrivedListHeight = true;
    }

    @Override
    protected void onRefreshing() {

    }

    @Override
    public void onPull(int scrollValue) {
        // remember per user that the panel has been shown once
        if(!hasDisplayed && scrollValue == 0) {
            SharedPreferences sp = getSharedPreferences();
            sp.edit().putBoolean("hasDisplayed", true).commit();
            hasDisplayed = true;
        }
        if(!arrivedListHeight) {
            expendPoint.setVisibility(View.VISIBLE);
            // For example, with containerHeight 180 and scrollValue -90, percent is 0.5.
            // moreOffset stays at 0 or below until the pull passes containerHeight.
            float percent = Math.abs(scrollValue) / containerHeight;
            int moreOffset = Math.abs(scrollValue) - (int)containerHeight;
            if (percent <= 1) {
                expendPoint.setPercent(percent);
                // The indicator rises by half the pull, using integer division, plus half its own
                // height, while the wrapper stays hidden one container height up. For example, -90
                // with a 20px indicator gives -45 + 10 = -35.
                expendPoint.setTranslationY(-Math.abs(scrollValue) / 2 + expendPoint.getHeight() / 2);
                serviceLayoutWrapper.setTranslationY(-containerHeight);
            } else {
                // subPercent measures progress through the rest of the list height. For example,
                // with list 480, container 180 and scroll -330: moreOffset is 150, subPercent is
                // 150/300 = 0.5, and the wrapper translation is -90.
                float subPercent = moreOffset / (getListSize() - containerHeight);
                subPercent = Math.min(1.0f, subPercent);
                expendPoint.setTranslationY(-(int) containerHeight / 2 + expendPoint.getHeight()/2 + (int) containerHeight * subPercent / 2);
                expendPoint.setPercent(1.0f);
                // The fade runs twice as fast as the slide, reaching 0 halfway (subPercent 0.5)
                // and held at 0 after that.
                float alpha = 1.0f - 2 * subPercent;
                expendPoint.setAlpha(Math.max(alpha, 0.0f));
                serviceLayoutWrapper.setTranslationY(-(1 - subPercent) * containerHeight);
            }
        }
        // Past the full list height, the indicator hides and the wrapper shifts by half the
        // excess. For example, list 480 and scroll -520 give a translation of -20. This check runs
        // even after arrivedListHeight is set.
        if(Math.abs(scrollValue) >= getListSize()) {
            expendPoint.setVisibility(View.INVISIBLE);
            serviceLayoutWrapper.setTranslationY(-(Math.abs(scrollValue) - getListSize()) / 2);
        }
    }
}
