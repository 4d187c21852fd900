package com.quaviro.message.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.model.message.FileStorageMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.view.ChatResFileItemViewHolder;
import com.quaviro.sled.view.ChatResPicItemViewHolder;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A chat's files and pictures, as a card's "Chat files" opens it (extra talkWithId): its file and
 * picture messages, newest first, a file in a row and a picture in a cell; a tapped one opens its
 * detail.
 */
public class ChatResourcesFragment extends CMBaseFragment {
    protected List<DMessageModel> messages;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_resources_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        messages = new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(getIntent().getStringExtra("talkWithId")))
                .and(DMessageModel_Table.msg_type.in(Arrays.asList(2, 3)))
                .and(DMessageModel_Table.is_visible.eq(true))
                .orderBy(DMessageModel_Table.send_time, false).queryList();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int msgType) {
                final RecyclerView.ViewHolder holder = msgType == BaseMessageModel.MSG_TYPE_FILE ? new ChatResFileItemViewHolder(getActivity()) : new ChatResPicItemViewHolder(getActivity());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(messages.get(holder.getAdapterPosition()));
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                DMessageModel msg = messages.get(position);
                if (holder instanceof ChatResFileItemViewHolder)
                    ((ChatResFileItemViewHolder) holder).setModel(msg);
                else
                    ((ChatResPicItemViewHolder) holder).setModel(MessageHelper.getImageMessageResoueces(Collections.singletonList(msg)).get(0));
            }

            @Override
            public int getItemViewType(int position) {
                return messages.get(position).getMsgType();
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        });
    }

    /** A file or picture opens its detail, as a file does in the chat. */
    protected void open(DMessageModel msg) {
        FileStorageMessageContent content = (FileStorageMessageContent) msg.getMessageContent();
        FileUnityUtil.create(getActivity(), content.getDownloadUrl(), content.getFileName(), content.getSize()).openDetail();
    }
}
