/*
 * Lists saved login records, one row per record with avatar, name, login time and post
 * description. Tapping a row opens the auth module's user-password screen for that account. The
 * adapter reads only dataList. loadData fills that list from GLoginRecordModel once the view is
 * created, then tells the adapter to redraw.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.GLoginRecordModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LoginRecordListFragment extends CMBaseFragment {

    protected View backView;
    protected RecyclerView recyclerView;

    protected RecyclerView.Adapter adapter;
    protected LinearLayoutManager layoutManager;

    /**
     * Backing list for the adapter, which reads it directly, so every change must be followed by a
     * notify call.
     */
    protected List<GLoginRecordModel> dataList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.login_record_list_fragment,null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        initRecyclerView();
    }

    protected void initRecyclerView() {
        // The assignment inside setAdapter keeps the adapter in a field, so loadData and the
        // divider decoration can use it.
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LoginRecordViewHolder viewHolder = new LoginRecordViewHolder();
                // The row layout is inflated with no parent, so full-width, wrap-height layout
                // params are set here.
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final GLoginRecordModel model = dataList.get(position);
                LoginRecordViewHolder loginRecordViewHolder = (LoginRecordViewHolder) holder;
                loginRecordViewHolder.onBind(model);
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 8));
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void loadData() {
        // Adds every loaded record to dataList, then redraws all rows.
        dataList.addAll(GLoginRecordModel.loadAll());
        adapter.notifyDataSetChanged();
    }

    class LoginRecordViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initialisers run after the super constructor, so itemView is already inflated when
         * these lookups happen.
         */
        ImageView photoView = (ImageView) itemView.findViewById(R.id.photo_view);
        TextView nameView = (TextView) itemView.findViewById(R.id.name_view);
        TextView dateView = (TextView) itemView.findViewById(R.id.date_view);
        TextView postView = (TextView) itemView.findViewById(R.id.post_view);

        public LoginRecordViewHolder() {
            // Inflates the row with the enclosing fragment's inflater and no parent.
            super(inflater.inflate(R.layout.login_record_item_view_holder, null));
        }

        public void onBind(final GLoginRecordModel model) {
            // The avatar is looked up by user id, with the user name passed alongside.
            ModuleApiManager.getContactApi().setAvatar(photoView, 1, model.getUserId(), model.getUserName());
            nameView.setText(model.getUserName());
            dateView.setText(DateUtil.displayTime1(model.getLoginTime()));
            postView.setText(model.getPostDescription());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra named username carries the record's login id, not its display
                    // name.
                    Intent intent = new Intent(getActivity2(), ModuleApiManager.getAuthApi().getUserPwdActivityCls());
                    intent.putExtra("username", model.getLoginId());
                    startActivity(intent);
                }
            });
        }
    }
}
