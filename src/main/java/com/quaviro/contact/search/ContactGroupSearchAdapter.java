/*
 * Supplies the group section of a search screen through the ISearchAdapter calls. getObservable
 * first queries local groups matching searchValue, limited to top + 1 rows, and emits a title, at
 * most top groups and, if an extra row came back, a moreData marker. When nothing matches locally
 * it posts a handler message, waits, and asks ContactService for the same amount from the server,
 * shaping that result the same way; a failed request emits an empty list. The adapter also builds
 * and binds the rows: a group opens chat for members or the group card otherwise, and the marker
 * opens a full group search.
 */
package com.quaviro.contact.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DGroupViewHolder;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactGroupSearchAdapter implements ISearchAdapter {

    private static final String TAG = "ContactGroupSearchAdapter";

    /**
     * Identity marker for the "more" row; getItemViewType and onBindViewHolder compare with ==.
     */
    protected Object moreData = new Object();
    /**
     * Maximum groups shown in this section; queries ask for one extra to learn whether more exist.
     */
    protected int top = 3;
    protected Disposable mSubscription;
    protected String searchValue;
    /**
     * Written by getData and read right after it in getObservable, on the same subscribing thread.
     */
    private boolean localHasMore;

    @Override
    public String getTitle() {
        return UITools.getLocaleTextResource(R.string.group_text);
    }

    @Override
    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    @Override
    public List<Object> getData() {
        List<DGroupModel> groupList = DGroupModel.getMyGroupQuery(searchValue,
                new NameAlias("A"),
                new NameAlias("B"))
                .limit(top + 1)
                .queryList();
        // Example: with top 3, four rows back means more exist, and handleData then keeps the
        // first three.
        localHasMore = groupList.size() > top;
        return handleData(groupList);
    }

    private List<Object> handleData(List<DGroupModel> groupList) {
        List<Object> resultData = new ArrayList<>();
        resultData.addAll(groupList.size() > top? groupList.subList(0, top) : groupList);
        return resultData;
    }

    private List<Object> handleNetData(List<DGroupModel> list) {
        // A null or empty server list becomes an empty result, which gets no title or marker.
        if(list == null || list.isEmpty()){
            return  new ArrayList<>();
        }
        if(list.size() > top){
            return handleData(list);
        }else{
            List<Object> resultData = new ArrayList<>();
            resultData.addAll(list);
            return resultData;
        }
    }

    @Override
    public Observable<Object> getObservable(final Activity activity, final Handler handler) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                // Runs on the io scheduler set below, since getData queries the database.
                List data = getData();
                if(data != null && !data.isEmpty()){
                    boolean isMore = false;
                    if(data != null && !data.isEmpty()){
                        // The title goes first so the section header precedes its rows.
                        data.add(0, getTitle());
                        isMore = localHasMore;
                    }
                    if(isMore){
                        data.add(moreData);
                    }
                    emitter.onNext(data);
                }else{
                    // No local match: search the groups on the server instead
                    if(mSubscription != null && !mSubscription.isDisposed()){
                        mSubscription.dispose();
                    }
                    if(handler != null){
                        // The delay, 1100 ms, is shorter than the 1200 ms sleep below, so the
                        // message arrives about 100 ms before the server request starts.
                        handler.sendEmptyMessageDelayed(1, 100 + 1000);
                    }

                    // Subscribed without its own scheduler, so the sleep and the request run on
                    // the io thread that called subscribe, and results are emitted from there.
                    Observable.defer(new Callable<ObservableSource<DataResult<List<DGroupModel>>>>() {
                        @Override
                        public ObservableSource<DataResult<List<DGroupModel>>> call() throws Exception {
                            try{
                                Thread.sleep(100 + 1100);
                            }catch (Exception e1){
                            }
                            // Asks for page 1 with top + 1 groups so the extra row can flag more
                            // results.
                            return ContactService.Instance.searchGroups(1, (top + 1), searchValue);
                        }
                    }).subscribe(new Observer<DataResult<List<DGroupModel>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DataResult<List<DGroupModel>> listDataResult) {
                            LogPrint.debug(TAG, "onNext");
                            // A null result and one whose isS is false both emit an empty list
                            // rather than an error.
                            if(listDataResult == null){
                                emitter.onNext(new ArrayList<>());
                                return;
                            }
                            if(!listDataResult.isS()){
                                emitter.onNext(new ArrayList<>());
                                return;
                            }
                            List<DGroupModel> result = listDataResult.getR();
                            List resultData = handleNetData(result);
                            boolean isMore = false;
                            if(resultData != null && !resultData.isEmpty()){
                                resultData.add(0, getTitle());
                            }
                            // More is judged on the raw server size, before trimming; example:
                            // four groups back gives title, three groups and moreData, five
                            // entries.
                            if(result != null && !result.isEmpty()
                                    && result.size() > top){
                                isMore = true;
                            }
                            if(isMore){
                                resultData.add(moreData);
                            }
                            emitter.onNext(resultData);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogPrint.debug(TAG, "onError");
                            // The error is turned into an empty list so it is not passed on to the
                            // subscriber.
                            emitter.onNext(new ArrayList<>());
                        }

                        @Override
                        public void onComplete() {
                            LogPrint.debug(TAG, "onCompleted");
                        }
                    });
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public List<Object> getDataAtLast() {
        return null;
    }

    @Override
    public int getItemViewType(Object data) {
        // Only the marker gets type 0; all other entries get type 1.
        return data == moreData ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType){
            case 0:
                View view = LayoutInflater.from((parent.getContext())).inflate(R.layout.unity_search_category_more, null);
                TextView textView = view.findViewById(R.id.text_view);
                viewHolder = new RecyclerView.ViewHolder(view) {
                };
                break;
            case 1:
            default:
                DGroupViewHolder groupViewHolder = new DGroupViewHolder(parent.getContext());
                viewHolder = groupViewHolder;
                groupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is taken from the row's own context, since this adapter
                        // keeps no reference to one.
                        Activity activity = (Activity) groupViewHolder.itemView.getContext();
                        DGroupModel groupModel = groupViewHolder.getModel();
                        // Membership of the logged-in user decides the target: members go to the
                        // group chat, others to the group's card.
                        if (groupModel.hasUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                            ModuleApiManager.getMsgCenterApi()
                                    .goToActivityChat(activity,
                                            null,
                                            groupModel.getGroupId(),
                                            groupModel.getName(),
                                            2);
                        } else {
                            ModuleApiManager.getContactApi()
                                    .startContactGroupCardActivity(activity, groupModel.getGroupId());
                        }
                    }
                });
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, Object data) {
        if (data == moreData) {
            // The listener reads searchValue when tapped, so it uses the keyword current at that
            // moment, not at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NormalFragmentActivity.makeIntent(holder.itemView.getContext(), ContactGroupSearchFragment.class);
                    // Passed under the same key that ContactAccountSearchFragment reads to prefill
                    // its search box.
                    intent.putExtra("searchValue", searchValue);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        } else if (holder instanceof DGroupViewHolder) {
            DGroupViewHolder groupViewHolder = (DGroupViewHolder) holder;
            groupViewHolder.setModel((DGroupModel) data);
        }
    }
}
