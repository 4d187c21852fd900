/*
 * Lists every message in one conversation that matches a search term. onViewCreated reads the
 * conversation type, id, name and the term from the host intent, fills the header, builds the
 * adapter over dataList and starts loadData. It depends on initViews having already assigned the
 * header and list views. loadData runs the database query on an io thread and replaces dataList on
 * the main thread, and subscription lets a newer load cancel an older one.
 */
package com.quaviro.message.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageSearchByTalkWithFragment extends CMBaseFragment {
    protected View backView;
    protected TextView messagesRelatedToView;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Backing list shared by the adapter and loadData. It is only changed in onNext, which runs on
     * the main thread because of observeOn.
     */
    protected List<DMessageModel> dataList = new ArrayList<>();
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected String searchValue;
    /**
     * The current load's Disposable, received in onSubscribe, so that a repeated loadData can
     * cancel the load before it.
     */
    protected Disposable subscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_search_by_talk_with_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Intent intent = getIntent();
        // A missing "talkWithType" extra falls back to 1. The string extras stay null when absent
        // and are passed to the query as they are.
        talkWithType = intent.getIntExtra("talkWithType", 1);
        talkWithId = intent.getStringExtra("talkWithId");
        talkWithName = intent.getStringExtra("talkWithName");
        searchValue = intent.getStringExtra("searchValue");

        // The conversation name is formatted into the header string; messagesRelatedToView must
        // already have been set by initViews, or this call fails.
        messagesRelatedToView.setText(UITools.getString(
                R.string.messages_related_to__, talkWithName));
        initRecyclerView();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        messagesRelatedToView = (TextView)findViewById(R.id.messages_related_to_view);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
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

    protected void initRecyclerView(){
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>(){

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Every row gets the same holder type whatever getItemViewType returns, since
                // dataList only holds DMessageModel items.
                return new MessageUnitySearchViewHolder(getContext());
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Object item = dataList.get(position);
                if(holder instanceof MessageUnitySearchViewHolder){
                    DMessageModel msgModel = (DMessageModel)item;
                    ((MessageUnitySearchViewHolder) holder).setModel(searchValue, msgModel);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            // Returns 1 for messages and 0 otherwise. The value does not change which holder is
            // created.
            @Override
            public int getItemViewType(int position) {
                Object item = dataList.get(position);
                if(item instanceof DMessageModel)
                    return 1;
                return 0;
            }
        };

        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    protected void loadData(){
        // Disposing a load still in progress stops its result from overwriting dataList after a
        // newer load has started.
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
        // defer delays the query until subscription, so with subscribeOn it runs on the io thread
        // instead of the calling main thread.
        Observable.defer(new Callable<ObservableSource<List<DMessageModel>>>() {
            @Override
            public Observable<List<DMessageModel>> call() {
                List<DMessageModel> data = DMessageModel.getSearchQuery(
                        talkWithType, talkWithId, searchValue).queryList();
                return Observable.just(data);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DMessageModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription= d;
                    }

                    @Override
                    public void onNext(List<DMessageModel> objects) {
                        // Clearing and refilling keeps the same list object the adapter reads
                        // from. The whole data set is then reported as changed, because the
                        // contents may differ completely.
                        dataList.clear();
                        dataList.addAll(objects);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query is only logged, so the previous list stays on screen.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
