/*
 * Shows a group's blog feed by hosting a BlogListFragment child in list_layout. The title and a
 * params map come from the host intent, and groupId from that map is passed to the list as its
 * owner and as a request parameter. The list loads once on the first resume and again whenever a
 * send-blog-success broadcast arrives; the receiver lives from onViewCreated to onDestroy. The
 * send button and the list's own send request both go through sendBlog, which refuses a group that
 * SharedPrefManager reports invalid.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.link.business.MicroblogBusiness;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.util.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GroupBlogListFragment extends CMBaseFragment implements BlogListFragment.OnBlogListListener {
    protected String title;
    protected BlogListFragment listFragment;
    protected HashMap<String, String> params;
    protected boolean isFistToLoad = true;
    protected String groupId;
    protected String groupName;
    protected View backView;
    protected TextView titleView;
    private View sendBlogView;

    @Override
    public void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the first resume loads, and later reloads come from the broadcast. The load is
        // posted so it runs after the queued child transaction from initViews has attached
        // listFragment.
        if(isFistToLoad)
        {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    listFragment.loadData();
                }
            });
            isFistToLoad = false;
        }
        // Reapplied on every resume, so the resize mode holds each time this screen comes back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the layout is inflated, so the fields it fills are ready for the views set
        // up later.
        initDatas();
        return inflater.inflate(R.layout.group_blog_list_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver(broadcastReceiver, new IntentFilter(BlogHelper.SEND_BLOG_SUCCESS_ACTION));
        setViews();
    }

    protected void initDatas()
    {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // The intent must carry a "params" map or the next line throws; if the groupId or
        // groupName key is missing, that field stays null.
        params = (HashMap<String, String>)intent.getSerializableExtra("params");
        groupId = params.get("groupId");
        groupName = params.get("groupName");
    }

    protected void setViews()
    {
        // Needs titleView, which initViews must have found by this point.
        titleView.setText(title);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        backView = findViewById(R.id.back_view);
        titleView = (TextView)findViewById(R.id.head_bar_title_view);
        sendBlogView = findViewById(R.id.chat_btn_tweet_wb);
        initListFragment();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendBlogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBlog();
            }
        });
    }

    private void sendBlog()
    {
        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(getActivity().getApplicationContext());
        // An invalid group gets a long toast and no compose screen.
        if (sharedPrefManager.isGroupIdInvalid(groupId))
        {
            Toast.makeText(getActivity(), R.string.msgctr_chat_group_invalid, Toast.LENGTH_LONG).show();
        }
        else
        {
            BlogHelper.tweetGroupWbActivity(getActivity(), groupId, groupName);
        }
    }

    protected void initListFragment()
    {
        listFragment = new BlogListFragment();
        listFragment.setDisplayType(MicroblogBusiness.DisplayTypeV1.GROUP);
        listFragment.setListener(this);
        listFragment.setOnBlogListFragmentListener(new BlogListFragment.OnBlogListFragmentListener() {
            @Override
            public String whosList() {
                return groupId;
            }

            @Override
            public void initParams(Map<String, Object> params) throws JSONException {
                params.put("groupId", groupId);
            }

            @Override
            public boolean gotoSendBlog() {
                sendBlog();
                // Returns true after calling sendBlog, even when the group was invalid and only a
                // toast was shown.
                return true;
            }
        });

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.list_layout, listFragment);
        // Commits even after state was saved, at the cost that the replace can be lost when state
        // is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onScrollTop(int distanceY) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onLoadDataAfter() {
    }

    boolean isAway;

    @Override
    public void onScrollAway(boolean isAway) {
        this.isAway = isAway;
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads on each broadcast matching SEND_BLOG_SUCCESS_ACTION, the only action in the
            // registered filter.
            listFragment.loadData();
        }
    };
}
