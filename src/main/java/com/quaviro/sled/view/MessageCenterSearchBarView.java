/*
 * Vertical bar that stacks a SearchBarCenterView above a tips layout holding status rows for a
 * PC-online notice, a rejoin prompt and a no-network message. Each constructor runs init once,
 * which builds and adds both parts; the getters return those same views so callers can show, hide
 * or update them.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.messagecenter.R;

public class MessageCenterSearchBarView extends LinearLayout {
    private SearchBarCenterView mSearchBarCenterView;

    private View mPconlineLayout;
    private TextView mPcOnlineTextView;

    private View mNetworkLayout;
    private TextView mTvMessageCenterNoNet;
    protected View rejoinRtcLayout;
    protected TextView rejoinRtcTextView;

    public MessageCenterSearchBarView(Context context) {
        super(context);

        init();
    }


    public MessageCenterSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MessageCenterSearchBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    protected void init() {
        // Inflated with no parent, so the layout's root params are ignored and replaced by the
        // ones given to addView below.
        View tipsView = LayoutInflater.from(getContext()).inflate(R.layout.message_center_search_bar_tips_view_layout, null);
        // The rows are looked up on tipsView itself because it is not attached yet.
        mPconlineLayout = tipsView.findViewById(R.id.pconline_layout);
        mPcOnlineTextView = tipsView.findViewById(R.id.pc_online_text_view);
        rejoinRtcLayout = tipsView.findViewById(R.id.rejoin_rtc_layout);
        rejoinRtcTextView = tipsView.findViewById(R.id.rejoin_rtc_text_view);
        mNetworkLayout = tipsView.findViewById(R.id.network);
        mTvMessageCenterNoNet = tipsView.findViewById(R.id.tv_message_center_no_net);

        setOrientation(LinearLayout.VERTICAL);

        mSearchBarCenterView = new SearchBarCenterView(getContext());

        // The order of the two addView calls keeps the search bar above the tips.
        addView(mSearchBarCenterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(tipsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getPconlineLayout() {
        return mPconlineLayout;
    }

    public TextView getPcOnlineTextView() {
        return mPcOnlineTextView;
    }

    public View getNetworkLayout() {
        return mNetworkLayout;
    }

    public TextView getMessageCenterNoNetView() {
        return mTvMessageCenterNoNet;
    }

    public SearchBarCenterView getSearchBarCenterView() {
        return mSearchBarCenterView;
    }

    public View getRejoinRtcLayout() {
        return rejoinRtcLayout;
    }

    public TextView getRejoinRtcTextView() {
        return rejoinRtcTextView;
    }
}
