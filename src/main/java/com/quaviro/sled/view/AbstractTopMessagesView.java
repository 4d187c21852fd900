/*
 * Base for a vertical strip of pinned message rows shown above a conversation. Subclasses supply
 * the rows, their height and the load, add, read and delete logic. The base inserts rows with a
 * slide-in animation and removes them with a row-delete animation. It caps the strip's height once
 * it holds more than two children. It also queries the newest important notice through
 * ActiveAndroid and builds the location-sharing banner for the conversation.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activeandroid.query.Select;
import com.quaviro.sled.LocationShare.SingleLocationShareService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

public abstract class AbstractTopMessagesView extends LinearLayout {

    protected GroupImportantNoticesView groupImportantNoticesView;
    protected LocationSharingView locationShareView;
    protected LayoutInflater layoutInflater;

    protected String talkWithId;
    protected int talkWithType;
    protected String talkWithName;
    protected String talkWithCompany;

    /**
     * Reset to false by doOnItemClickListener; nothing in this class sets it to true.
     */
    protected boolean isTakeOverReadAction = false;

    public AbstractTopMessagesView(Context context) {
        super(context);
        initialize();
    }

    public AbstractTopMessagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AbstractTopMessagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        layoutInflater = ((LayoutInflater) getContext().getSystemService("layout_inflater"));
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public abstract void load(String talkWithId, int talkWithType, String talkWithName, String talkWithCompany);

    public void onResume() {}

    public void onPause() {}

    public abstract void addTopMessage(TopMessageModel msg);

    public abstract void readed(String reflushId);

    public abstract void deleteTopMessage(String reflushId);

    protected abstract int getItemHeight();

    /**
     * Every row is full width and getItemHeight tall; the strip height is recomputed once after
     * all rows are added.
     */
    protected void addViews(List<View> views) {
        for (View view : views) {
            this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        }
        changeHeightMode();
    }

    protected void addViewWithAnimate(final View view) {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight());
        // The new row starts with a negative top margin of one item height, so it sits hidden
        // above the strip and is then animated down to 0.
        llp.topMargin = -getItemHeightWithCache();

        View foreverShowTopView = findViewById(R.id.important_notices_forever_show_top_view_root);
        // When the always-on-top notice row is present, the new row goes at index 1 so that notice
        // stays first.
        int position = foreverShowTopView != null ? 1 : 0;

        addView(view, position, llp);

        changeHeightMode();

        int start = -getItemHeightWithCache();
        ValueAnimator animator = ValueAnimator.ofInt(start, 0).setDuration(500);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate( final ValueAnimator valueAnimator) {
                // Each frame's margin is applied through post, so the layout change runs on this
                // view's message queue.
                AbstractTopMessagesView.this.post(new Runnable() {

                    @Override
                    public void run() {
                        int newValue = (Integer) valueAnimator.getAnimatedValue();
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) view.getLayoutParams();
                        llp.topMargin = newValue;
                        view.setLayoutParams(llp);
                    }
                });

            }
        });
    }

    protected void removeViewWithAnimate(final View view) {
        // ViewUtil.deleteRow runs first; the view is removed and the height recomputed only in its
        // callback.
        ViewUtil.deleteRow(view, new Method.Action() {
            @Override
            public void invoke() {
                removeView(view);
                changeHeightMode();
            }
        });
    }

    protected int getMaxItemCount() {
        // Three visible rows when a location banner exists, otherwise two.
        return locationShareView != null ? 3 : 2;
    }

    /**
     * With more than two children the height is fixed at item height times the max count, for
     * example 60 px times 3 with a banner gives 180 px; otherwise it wraps content. Layout params
     * must already exist, so the view must have been added to a parent.
     */
    protected void changeHeightMode() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if(getChildCount() > 2) {
            final int maxHeight = getItemHeightWithCache() * getMaxItemCount();
            lp.height = maxHeight;
            setLayoutParams((lp));
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams((lp));
        }
    }

    /**
     * -1 means not measured yet; the first getItemHeight result is cached and reused after that.
     */
    private int mItemHeight = -1;

    protected int getItemHeightWithCache() {
        if (mItemHeight == -1) {
            mItemHeight = getItemHeight();
        }
        return mItemHeight;
    }

    protected void doOnItemClickListener(TopMessageModel msg, final View view) {
        isTakeOverReadAction = false;
        // Reloads the stored record by refId, which must exist. The row is removed after 500 ms
        // only if that record is marked read.
        TopMessageModel sourceMsg = TopMessageModel.getByRefId(msg.getRefId());
        if(view != null && sourceMsg.isReaded()) {
            this.postDelayed(new Runnable() {
                public void run() {
                    removeViewWithAnimate(view);
                }
            }, 500L);
        }
    }

    protected TopMessageModel getImportantNoticeMsg(String talkWithId) {
        TopMessageModel topMessageModel;

        // Newest non-deleted important message for the conversation, with 1 and 0 standing for the
        // boolean columns; executeSingle gives null when no row matches.
        String condition = "talkWithId=? and isImportant=? and isDeleted=?";
        String order = "createdDate desc";

        topMessageModel = (TopMessageModel) new Select().from(TopMessageModel.class)
                .where(condition, talkWithId, 1, 0)
                .orderBy(order).executeSingle();

        return topMessageModel;
    }

    protected LocationSharingView createLocationShareView(String talkWithId, int talkWithType){
        // 群组会话：当前用户不在群内时不显示
        if (talkWithType == BaseMessageModel.TALK_WITH_TYPE_GROUP && !DGroupUserRelationModel.isExists(talkWithId, ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            return null;
        }

        LocationSharingView tmpLocationShareView = null;
        // A banner exists only while a session is running for the conversation's local session id;
        // otherwise null is returned.
        if(DLocationShareSessionModel.isRunning(talkWithType, SingleLocationShareService.createLocalSessionId(talkWithId))) {
            tmpLocationShareView = new LocationSharingView(getContext());
            // A joined user sees the "you're sharing" text. Otherwise the text follows the
            // conversation type, and any other type leaves the view without initView.
            if(DLocationShareSessionModel.isJoin(talkWithType, SingleLocationShareService.createLocalSessionId(talkWithId))){
                tmpLocationShareView.initView(UITools.getLocaleTextResource(R.string.you_re_sharing_your_location_now));

            }else {
                if(talkWithType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE){
                    tmpLocationShareView.initView(UITools.getLocaleTextResource(R.string.other_re_sharing_your_location_now));
                }else if(talkWithType == BaseMessageModel.TALK_WITH_TYPE_GROUP){
                    tmpLocationShareView.initView(UITools.getLocaleTextResource(R.string.group_sharing_your_location_now));
                }else if(talkWithType == BaseMessageModel.TALK_WITH_TYPE_ORG){
                    tmpLocationShareView.initView(UITools.getLocaleTextResource(R.string.org_sharing_your_location_now));
                }

            }
        }
        return tmpLocationShareView;
    }


}
