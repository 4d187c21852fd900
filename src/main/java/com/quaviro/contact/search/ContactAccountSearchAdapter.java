/*
 * Supplies the account section of a combined search list: it reads matching accounts from the
 * local database, caps the section at top rows, and builds the view holders and click behaviour
 * for those rows. getData returns a flat list of the section title, up to top DAccountModel items
 * and, when more matched, a sentinel object. getItemViewType maps that sentinel to type 0 and
 * everything else to type 1, and onCreateViewHolder and onBindViewHolder switch on the same split.
 * Tapping the sentinel row opens ContactAccountSearchFragment with the current searchValue, while
 * tapping an account row either runs ContactHelper's handling or opens the account card.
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

import com.quaviro.contact.view.viewholder.DAccountViewHolder;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ContactAccountCardFragment;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactAccountSearchAdapter implements ISearchAdapter {

    protected Disposable mSubscription;
    protected String searchValue;

    /**
     * Sentinel for the more row, recognised by reference identity, so only this adapter's own
     * instance counts as that row.
     */
    protected Object moreData = new Object();
    /**
     * Number of accounts shown before the more row appears.
     */
    protected int top = 3;

    @Override
    public String getTitle() {
        return UITools.getLocaleTextResource(R.string.account_text);
    }

    @Override
    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    @Override
    public List<Object> getData() {
        // Asks for one row beyond the cap, so handleData can tell whether more matches exist
        // without counting them all.
        List<DAccountModel> accountList = DAccountModel.geAllQuery(searchValue).limit(top + 1).queryList();
        return handleData(accountList);
    }

    private List<Object> handleData(List<DAccountModel> accountList) {
        List<Object> resultData = new ArrayList<>();
        boolean hasMore = false;
        // With top 3, 4 fetched rows are cut to 3 and hasMore is set; 3 or fewer rows pass through
        // with no more row.
        if(accountList.size() > top) {
            accountList = accountList.subList(0, top);
            hasMore = true;
        }
        // The title is added only when at least one account matched, so a search with no match
        // yields an empty list.
        if(accountList != null && !accountList.isEmpty()) {
            resultData.add(getTitle());
        }
        resultData.addAll(accountList);
        if(hasMore) {
            resultData.add(moreData);
        }

        return resultData;
    }

    @Override
    public Observable<Object> getObservable(Activity activity, Handler handler) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // The database query runs on the io scheduler when subscribed, and the whole list
                // is emitted as a single item.
                List<Object> dataInDb = getData();
                emitter.onNext(dataInDb);
            }
        })
        .subscribeOn(Schedulers.io());
    }

    @Override
    public List<Object> getDataAtLast() {
        // No items are added after the main section.
        return new ArrayList<>();
    }

    @Override
    public int getItemViewType(Object obj) {
        // Compared with ==, not equals, so only the sentinel instance gets type 0.
        if(obj == moreData)
            return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType == 0){
            // The more row has no model to bind; its click listener is attached in
            // onBindViewHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unity_search_category_more, null);
            TextView textView = (TextView) view.findViewById(R.id.text_view);
            viewHolder = new RecyclerView.ViewHolder(view) {};
        }
        else {
            final DAccountViewHolder accountViewHolder = new DAccountViewHolder(parent.getContext());
            viewHolder = accountViewHolder;
            accountViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = (Activity)accountViewHolder.itemView.getContext();
                    // The model is read at tap time, so after the holder is rebound the tap acts
                    // on the account currently shown.
                    DAccountModel accountModel = accountViewHolder.getModel();
                    // Followed or system accounts go to ContactHelper's handler; any other account
                    // opens ContactAccountCardFragment in a NormalFragmentActivity with its
                    // accountId as an extra.
                    if(accountModel.isFollow() || accountModel.isSystem()){
                        ContactHelper.AccountClickHandle(activity, accountModel);
                    }
                    else {
                        Intent intent = NormalFragmentActivity.makeIntent(activity, ContactAccountCardFragment.class);
                        intent.putExtra("accountId", accountModel.getAccountId());
                        activity.startActivity(intent);
                    }
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, Object obj) {
        if(obj == moreData) {
            // searchValue is read when the row is tapped, so the full search screen opens with the
            // latest value set on this adapter.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NormalFragmentActivity.makeIntent(holder.itemView.getContext(), ContactAccountSearchFragment.class);
                    intent.putExtra("searchValue", searchValue);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        }
        else if(holder instanceof DAccountViewHolder){
            DAccountViewHolder accountViewHolder = (DAccountViewHolder) holder;
            accountViewHolder.setModel((DAccountModel)obj);
        }
    }
}
