/*
 * Wraps a ListView in a pull-to-refresh layout with a pull-down header and a pull-up footer, and
 * remembers when the last pull-down refresh finished. The base layout's create hooks build the
 * header, list and footer. initView registers this object as its own state listener, so
 * OnRefreshing switches the header and footer between their idle, release and loading looks.
 * canPullDown and canPullUp decide from the list's scroll position whether a gesture may start.
 * The header's time label reads and writes a "time" long in a SharedPreferences file whose name is
 * set by setLabel, and that label is only refreshed once the header exists.
 */
package view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaviro.sled.schedule.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.PullRefreshView;
import com.quaviro.sled.view.PullToRefreshLayout;

import java.util.Date;

public class CRMListPageListView extends PullToRefreshLayout implements PullToRefreshLayout.RefreshStateChangeListener{
    private final String TAG = "CRMListPageListView";
    private Context mContext;
    private SharedPreferences mSp;
    /**
     * Base name of the preferences file; setLabel appends to it, so each labelled list keeps its
     * own refresh time. Calls add up: label "a" and then "b" give crm_list_page_refresh_ab.
     */
    private String spNameStart = "crm_list_page_refresh_";
    /**
     * Switches checked first by canPullUp and canPullDown; false blocks the gesture whatever the
     * scroll position.
     */
    private boolean mCanPullUp = true;
    private boolean mCanPullDown = true;

    private MyPullDownView mPullDownView;
    private MyPullUpView mPullUpView;
    private ListView mContntListView;
    public CRMListPageListView(Context context)
    {
        super(context);
        init(context);
    }

    public CRMListPageListView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        init(context);
    }

    /**
     * Opens the base-named preferences file so mSp is set from construction; setLabel later
     * replaces it with the label's own file.
     */
    private void init(Context context){
        this.mContext = context;
        mSp = mContext.getSharedPreferences(spNameStart, Context.MODE_PRIVATE);
        mSp.edit().clear();
    }

    public boolean isCanPullUp() {
        return mCanPullUp;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.mCanPullUp = canPullUp;
    }

    public boolean isCanPullDown() {
        return mCanPullDown;
    }

    public void setCanPullDown(boolean canPullDown) {
        this.mCanPullDown = canPullDown;
    }

    /**
     * Points mSp at the label's preferences file and updates the header, which stamps the current
     * time if this label has none saved yet.
     */
    public void setLabel(String label){
        spNameStart += label;
        mSp = mContext.getSharedPreferences(spNameStart, Context.MODE_PRIVATE);
        initRefreshTime();
    }

    @Override
    public View createPullDownView(Context context) {
        mPullDownView = new MyPullDownView(context);
        // The header spans the full width and is 70 dp tall, converted to pixels for this device.
        RelativeLayout.LayoutParams  param = new RelativeLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, (int)UnitConverter.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 70));
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPullDownView.setLayoutParams(param);
        return mPullDownView;
    }

    @Override
    public View createContentView(Context context) {
        mContntListView = new ListView(context);
        mContntListView.setDivider(new ColorDrawable(Color.parseColor("#EBEBEB")));
        // A divider drawable is set, but with height 0 the rows are drawn with no visible gap.
        mContntListView.setDividerHeight(0);
        mContntListView.setCacheColorHint(Color.TRANSPARENT);
        return mContntListView;
    }

    @Override
    public View createPullUpView(Context context) {
        mPullUpView = new MyPullUpView(context);
        // The footer uses the same full-width, 70 dp sizing as the header.
        RelativeLayout.LayoutParams  param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)UnitConverter.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 70));
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPullUpView.setLayoutParams(param);
        return mPullUpView;
    }

    @Override
    public void initView(Context context)
    {
        // Registers this object as its own listener, so state changes of the base layout reach
        // OnRefreshing.
        setRefreshStateChangeListener(this);
    }

    /**
     * Marks a finished pull-down refresh: complete() saves the current time to the preferences and
     * shows it in the header.
     */
    public void updateRefreshTime(){
        if(mPullDownView != null){
            mPullDownView.complete();
        }
    }

    /**
     * Acts only when nothing is saved yet, because getLong then returns its default 0; complete()
     * then stores the current time, so a new label shows a time from its first display.
     */
    protected void initRefreshTime() {
        if(mPullDownView != null && mSp != null){
            long time = mSp.getLong("time", 0);
            if(time <= 0)
                mPullDownView.complete();
        }
    }

    /**
     * 是否能下拉
     */
    public boolean canPullDown() {
        if (!mCanPullDown)
            return false;
        if(getPullDownView() == null)
            return false;
        // An empty list counts as scrolled to the top, so pulling down to refresh it is allowed.
        if(mContntListView.getChildCount() <= 0)
            return true;
        // Otherwise the first adapter item must be on screen with its top edge not above the
        // list's top, meaning the list is fully scrolled up.
        return mContntListView.getFirstVisiblePosition() == 0
                && mContntListView.getChildAt(0).getTop() >= 0;
    }

    /**
     * 是否能上拉
     */
    public boolean canPullUp() {
        if (!mCanPullUp)
            return false;
        if(getPullUpView() == null) {
            LogPrint.debug(TAG, "canPullUp getPullUpView() == null canPullUp false");
            return false;
        }
        // Unlike pull-down, an empty list blocks pull-up, since there is no end of the list to
        // pull past.
        if(mContntListView.getChildCount() <= 0) {
            LogPrint.debug(TAG, "canPullUp mContntListView.getChildCount() <= 0 canPullUp false");
            return false;
        }

        // Holds only when the last adapter item is visible: with 20 items,
        // getLastVisiblePosition() must return 19.
        if (mContntListView.getCount() == mContntListView.getLastVisiblePosition() + 1) {
            // getChildAt takes an index among the visible rows, so the adapter position is shifted
            // by the first visible one: last 19 and first 12 give child 7.
            View v = mContntListView
                    .getChildAt(mContntListView.getLastVisiblePosition()
                            - mContntListView.getFirstVisiblePosition());
            if (v == null)
                return false;
            // The last row's bottom must lie within this layout's measured height, so the footer
            // can be pulled only once the end of the list is fully shown.
            if (v.getBottom() <= getMeasuredHeight())
                return true;
        }
        LogPrint.debug(TAG, "canPullUp false");
        return false;
    }

    public ListView getContntListView() {
        return mContntListView;
    }

    public void setContntListView(ListView mContntListView) {
        this.mContntListView = mContntListView;
    }

    /**
     * Maps each state of the base layout onto the header and footer. Both views are called without
     * null checks, so createPullDownView and createPullUpView must have run first. INIT resets
     * both views, RELEASE_TO_REFRESH and REFRESHING change only the header, and RELEASE_TO_LOAD
     * and LOADING change only the footer.
     */
    @Override
    public void OnRefreshing(RefreshingState state) {
        switch (state) {
            case INIT: {
                mPullDownView.down();
                mPullUpView.up();
                break;
            }
            case RELEASE_TO_REFRESH: {
                mPullDownView.up();
                break;
            }
            case REFRESHING: {
                mPullDownView.loading();
                break;
            }
            case RELEASE_TO_LOAD: {
                mPullUpView.down();
                break;
            }
            case LOADING:{
                mPullUpView.loading();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Header view; an inner, non-static class because it reads the outer mSp to show and store the
     * last refresh time.
     */
    private class MyPullDownView extends  PullRefreshView{

        public MyPullDownView(Context mContext) {
            super(mContext);
        }
        @Override
        protected void refreshTimeBySystem() {
            if(mSp == null){
                timeTextView.setVisibility(GONE);
                return;
            }

            long time = mSp.getLong("time", 0);
            if(time == 0)
                timeTextView.setVisibility(GONE);
            else{
                String timeStr = DateUtil.dateToString(new java.util.Date(time));
                if(!TextUtils.isEmpty(timeStr))
                    timeTextView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.update_at_time), timeStr));
            }
        }

        @Override
        public void complete() {
            super.complete();
            java.util.Date now = new java.util.Date();
            mSp.edit().putLong("time", now.getTime()).commit();
            String timeStr = DateUtil.dateToString(now);
            if(!TextUtils.isEmpty(timeStr)){
                timeTextView.setVisibility(VISIBLE);
                timeTextView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.update_at_time), timeStr));
            }
        }
    }

    /**
     * Footer view; it uses no outer state and hides the time label in every state it sets.
     */
    public static class MyPullUpView extends PullRefreshView{
        public MyPullUpView(Context context){
            super(context);
            timeTextView.setVisibility(GONE);
            refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_up);
        }

        @Override
        protected void refreshTimeBySystem() {

            timeTextView.setVisibility(GONE);
        }

        @Override
        public void up() {
            timeTextView.setVisibility(GONE);
            downTextView.setText(UITools.getLocaleTextResource(R.string.up_to_load_more));
            bar.setVisibility(GONE);
            refreshIndicatorView.setVisibility(VISIBLE);
            refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_up);
        }

        @Override
        public void down() {
            timeTextView.setVisibility(GONE);
            downTextView.setText(UITools.getLocaleTextResource(R.string.release_load_more));
            bar.setVisibility(GONE);
            refreshIndicatorView.setVisibility(VISIBLE);
            refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
        }

        @Override
        public void loading() {
            // Starts from the base loading look, then shows the progress bar and hides the arrow
            // and the time.
            super.loading();
            bar.setVisibility(VISIBLE);
            refreshIndicatorView.setVisibility(GONE);
            timeTextView.setVisibility(GONE);
        }

        /**
         * End-of-data look: starts from the base loading state, then replaces the text with
         * overStr and hides the bar, arrow and time, leaving only the message.
         */
        public void loadingOver(String overStr){
            super.loading();
            downTextView.setText(overStr);
            bar.setVisibility(GONE);
            refreshIndicatorView.setVisibility(GONE);
            timeTextView.setVisibility(GONE);
        }
    }
}
