/*
 * Lists blacklisted users in a RecyclerView. loadData calls DUsersBlackListModel.getData on the io
 * scheduler, turns a null result into an empty list, and hands the list to the adapter on the main
 * thread. An empty result hides the list and shows the loader view with a no-content message. The
 * adapter copies the models into its own list and shows each one in a GroupUserListItemView;
 * tapping a row opens that user's contact card. Loading starts from initViews with a null search
 * text, and the subscription is disposed in onDestroy.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.model.GroupUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.GroupUserListItemView;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户添加进黑名单之后显示在这个界面
 * */
public class SettingUsersBlackListFragment extends CMBaseFragment {

    /**
     * Holds the current load, so that a new load or onDestroy can cancel it.
     */
    private Disposable loadDataDisposable;
    private RecyclerView recyclerView;
    private LoaderView loaderView;
    private UsersBlackListAdapter adapter;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_users_black_list_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loaderView = (LoaderView) findViewById(R.id.no_data_view);
        recyclerView = findViewById(R.id.user_black_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new UsersBlackListAdapter();
        // The divider decoration receives the adapter and a left padding of 0.
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
        recyclerView.setAdapter(adapter);
        // Loads with no filter. The searchText is passed to getData unchanged.
        loadData(null);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        if(loadDataDisposable != null && !loadDataDisposable.isDisposed()){
            loadDataDisposable.dispose();
        }
        super.onDestroy();
    }

    private void loadData(final String searchText) {
        // Cancels the previous load, so a slower earlier query cannot overwrite newer results.
        if(loadDataDisposable != null && !loadDataDisposable.isDisposed()){
            loadDataDisposable.dispose();
        }
        Observable.create(new ObservableOnSubscribe<List<DUsersBlackListModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DUsersBlackListModel>> emitter) throws Exception {
                List<DUsersBlackListModel> usersBlackListModels = DUsersBlackListModel.getData(searchText);
                // Null becomes an empty list because RxJava 2 rejects null values in onNext. The
                // empty list then shows the no-content state.
                if(usersBlackListModels == null){
                    usersBlackListModels = new ArrayList<>();
                }
                // Emits once without calling onComplete, so the subscription stays live until it
                // is disposed.
                emitter.onNext(usersBlackListModels);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DUsersBlackListModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDataDisposable = d;
                    }

                    @Override
                    public void onNext(List<DUsersBlackListModel> usersBlackListModels) {
                        adapter.setDatas(usersBlackListModels);
                        if(usersBlackListModels == null || usersBlackListModels.isEmpty()){
                            loaderView.setVisibility(View.VISIBLE);
                            loaderView.setStatus(LoaderView.Status.COMPLETE, getString2(R.string.no_related_content));
                            recyclerView.setVisibility(View.GONE);
                        }else{
                            loaderView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private class UsersBlackListAdapter extends RecyclerView.Adapter {

        /**
         * Entries are typed as Object, and getItemViewType and onBindViewHolder check each entry's
         * type. Any entry that is not a blacklist model therefore gets view type 1 and is left
         * unbound.
         */
        private List<Object> models = new ArrayList<>();

        public void setDatas(List<DUsersBlackListModel> models) {
            // Clearing first means each call replaces the whole list. A null argument leaves the
            // list empty.
            this.models.clear();
            if (models != null) {
                this.models.addAll(models);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Type 0 is a user row. Any other type gets a plain TextView.
            if (viewType == 0) {
                GroupUserListItemView itemView = new GroupUserListItemView(getContext());
                viewHolder = new RecyclerView.ViewHolder(itemView) {
                };
            } else {
                TextView itemView = new TextView(getContext());
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(10)));
                viewHolder = new RecyclerView.ViewHolder(itemView) {
                };
            }
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Rows that are not blacklist models keep their view as it is and get no click
            // listener.
            if (!(models.get(i) instanceof DUsersBlackListModel)) {
                return;
            }
            final DUsersBlackListModel usersBlackListModel = (DUsersBlackListModel) models.get(i);
            GroupUserListItemView groupUserListItemView = (GroupUserListItemView) viewHolder.itemView;
            // Builds a new GroupUserModel on each bind with status 1, not deleted and enabled. The
            // organisation name is shown as the comment line.
            GroupUserModel groupUserModel = new GroupUserModel();
            groupUserModel.setStatus(1);
            groupUserModel.setDeleted(false);
            groupUserModel.setEnable(true);
            groupUserModel.setName(usersBlackListModel.getName());
            groupUserModel.setComment(usersBlackListModel.getOrgName());
            groupUserModel.setUserId(usersBlackListModel.getUserId());
            groupUserListItemView.setModel(groupUserModel);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the contact card through the contact module, using the blacklisted
                    // user's id.
                    ModuleApiManager.getContactApi().startContactUserCardActivity(getActivity(),usersBlackListModel.getUserId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return models == null ? 0 : models.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 for blacklist models and 1 for anything else, matching the branches in
            // onCreateViewHolder.
            if (models.get(position) instanceof DUsersBlackListModel) {
                return 0;
            }
            return 1;
        }
    }

}
