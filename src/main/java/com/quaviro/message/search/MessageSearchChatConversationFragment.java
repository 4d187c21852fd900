/*
 * Shows the results of one message search in a single list, reading the query from the hosting
 * intent and filling a shared list of mixed result objects from a background query. Conversation
 * summaries are drawn with MessageSearchChatConversationViewHolder and single messages with
 * MessageUnitySearchViewHolder, and getItemViewType with onCreateViewHolder picks between them.
 * loadData replaces the list contents on the main thread and refreshes the adapter, so the adapter
 * must exist before the first result arrives.
 */
package com.quaviro.message.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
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

public class MessageSearchChatConversationFragment extends CMBaseFragment {
    protected View backView;
    protected RecyclerView recyclerView;

    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Backing list for the adapter; it is only cleared and refilled in place, so the adapter
     * always reads the same instance.
     */
    protected List<Object> dataList = new ArrayList<>();

    /**
     * Query text, handed to each view holder so rows can show or highlight it.
     */
    protected String searchValue;
    /**
     * Handle of the running load, kept so a later loadData call can cancel it.
     */
    protected Disposable subscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_search_chat_conversation_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchValue = getIntent().getStringExtra("searchValue");

        // The adapter is built before loading starts because onNext calls notifyDataSetChanged on
        // it; this also needs recyclerView to have been found by initViews already.
        initRecyclerView();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = (View) findViewById(R.id.back_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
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
        //适配器
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                // Type 1 marks a conversation summary; every other type, including the default 0,
                // gets a message row.
                if(viewType != 1) {
                    viewHolder = new MessageUnitySearchViewHolder(getContext());
                }else{
                    viewHolder = new MessageSearchChatConversationViewHolder(getContext());
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                Object obj = dataList.get(position);
                // The holder's class decides the cast, so each item must match the type
                // getItemViewType reported for its position, or the cast throws
                // ClassCastException.
                if(viewHolder instanceof MessageSearchChatConversationViewHolder){
                    MessageSearchChatConversationModel model = (MessageSearchChatConversationModel) obj;
                    MessageSearchChatConversationViewHolder holder = (MessageSearchChatConversationViewHolder) viewHolder;
                    holder.setModel(searchValue, model);
                }else if(viewHolder instanceof MessageUnitySearchViewHolder) {
                    DMessageModel model = (DMessageModel) obj;
                    MessageUnitySearchViewHolder holder = (MessageUnitySearchViewHolder) viewHolder;
                    holder.setModel(searchValue, model);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = dataList.get(position);
                // Anything that is not a conversation summary is reported as type 0 and is later
                // cast to DMessageModel.
                if(obj instanceof MessageSearchChatConversationModel)
                    return 1;
                return 0;
            }
        };
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 13));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    protected void loadData(){
        Disposable subscription = this.subscription;
        // Cancels a load still in flight so its older result cannot overwrite the list after the
        // new one.
        if(subscription!=null && !subscription.isDisposed())
            subscription.dispose();

        // defer runs the search only at subscription, so it happens on the io scheduler rather
        // than the calling thread; results then arrive on the main thread, where the adapter may
        // be touched.
        Observable.defer(new Callable<ObservableSource<List<Object>>>() {
            @Override
            public Observable<List<Object>> call() {
                List<Object> data = MessageSearchAdapter.getMessageSearchData(getActivity2(), searchValue);
                return Observable.just(data);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Object>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        MessageSearchChatConversationFragment.this.subscription = d;
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed search is only logged; the list keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Object> objects) {
                        // Replaces rather than appends, so each load shows just the latest result
                        // set.
                        dataList.clear();
                        dataList.addAll(objects);
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
