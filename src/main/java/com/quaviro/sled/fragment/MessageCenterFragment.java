package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.ILinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ChatConversationViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre (the first tab): the signed-in user's conversations, pinned first, then by
 * newest message, each with its last message and unread count. It follows the conversation
 * manager's changes and the link's state, and shows the total unread count on its tab.
 */
public class MessageCenterFragment extends TabItemFragment {

    /** The conversation open in a chat, with "onPause" appended while that chat is paused. */
    public static String currTalkWithIdResumeOrPause;

    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected final List<DChatConversationModel> conversations = new ArrayList<>();

    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_center_fragment, null);
    }

    @Override
    protected void initViews() {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(getActivity().getIntent().getStringExtra("title")))
            title = UITools.getLocaleTextResource(R.string.message_text);
        super.initViews();
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<ChatConversationViewHolder>() {
            @Override
            public ChatConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ChatConversationViewHolder(getActivity(), null, recyclerView) {
                    @Override
                    protected void refreshList() {
                        refresh();
                    }
                };
            }

            @Override
            public void onBindViewHolder(ChatConversationViewHolder holder, int position) {
                holder.setModel(conversations.get(position));
            }

            @Override
            public int getItemCount() {
                return conversations.size();
            }
        });
        View back = findViewById(R.id.back_view);
        if (back != null && mode != Mode.TAB)
            back.setOnClickListener(v -> getActivity().finish());
        refresh();
    }

    @Override
    protected void initReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE);
        filter.addAction(CommonStatic.ACTION_RECEIVE_ONE_MSG);
        filter.addAction(CommonStatic.ACTION_MESSAGE_READED);
        filter.addAction(CommonStatic.ACTION_APNS_CONNECT_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        refresh();
    }

    /** The conversations this list shows. */
    protected boolean isShown(DChatConversationModel model) {
        return true;
    }

    public void refresh() {
        if (recyclerView == null)
            return;
        conversations.clear();
        int unread = 0;
        for (DChatConversationModel model : ChatConversationManager.getInstance().getList()) {
            if (!isShown(model))
                continue;
            conversations.add(model);
            if (!model.isNoNotify())
                unread += model.getUnreadCount();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        if (headBarTitleView != null)
            headBarTitleView.setText(title + linkStateText());
        if (mode == Mode.TAB)
            TabActivity.setMenuNotifyStatic(getClass(), unread == 0 ? null : unread > 99 ? "99+" : String.valueOf(unread));
    }

    /** "" while the link is up, else its state in brackets. */
    protected String linkStateText() {
        ILinkMessageClient.ConnectionState state = MessageService.getClient().getConnectionState();
        if (state == ILinkMessageClient.ConnectionState.ServerOk)
            return "";
        return "(" + UITools.getLocaleTextResource(state == ILinkMessageClient.ConnectionState.Connecting
                ? R.string.chat_link_connecting : R.string.chat_link_unconnected) + ")";
    }
}
