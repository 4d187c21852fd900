/*
 * Supplies the chat-history section of a combined search screen, working with the ISearchAdapter
 * contract. getObservable runs getData on an io thread. getMessageSearchData reads a grouped query
 * and returns at most top + 1 entries, either single DMessageModel rows or per-conversation
 * MessageSearchChatConversationModel aggregates. handleData cuts that list to top, puts the
 * section title before it and adds the moreData marker after it when there were extra results. The
 * view-type, create and bind methods then treat the marker, the aggregates and single messages
 * differently, using the searchValue set by setSearchValue.
 */
package com.quaviro.message.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.util.UITools;
import com.raizlabs.android.dbflow.sql.language.Where;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageSearchAdapter implements ISearchAdapter {

    /**
     * Caps the rows shown in this section. The query fetches one more (4 with the value 3) only to
     * find out whether a "more" row is needed.
     */
    protected static int top = 3;
    protected String searchValue;
    /**
     * Marker object for the "more" row, recognised by identity in getItemViewType and
     * onBindViewHolder, so no other list item can be mistaken for it.
     */
    protected Object moreData = new Object();
    protected Disposable mSubscription;

    @Override
    public String getTitle() {
        return UITools.getLocaleTextResource(R.string.chat_history);
    }

    @Override
    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    @Override
    public List<Object> getData() {
        return getData(null);
    }

    /**
     * The activity may be null; it is only used to stop reading the cursor once the activity is
     * finishing.
     */
    public List<Object> getData(Activity activity) {
        List<Object> data = getMessageSearchData(activity, searchValue);
        data = handleData(data);
        return data;
    }

    /**
     * Example: 4 fetched entries are cut to 3 and the result is title, the 3 entries, then
     * moreData (5 items). With 2 entries it is title plus 2, and with none the result is empty
     * with no title.
     */
    private List<Object> handleData(List<Object> list) {
        List<Object> results = new ArrayList<>();
        boolean isOverTop = false;
        if (list.size() > top) {
            list = list.subList(0, top);
            isOverTop = true;
        }
        if (list != null && !list.isEmpty())
            results.add(getTitle());
        results.addAll(list);
        if (isOverTop)
            results.add(moreData);
        return results;
    }

    @Override
    public Observable<Object> getObservable(Activity activity, Handler handler) {
        Observable<Object> ob = Observable.create(new ObservableOnSubscribe<Object>() {//创建被观察者，并初始化
            @Override
            public void subscribe(ObservableEmitter<Object> subscriber) throws Exception {
                List<Object> result = getData(activity);
                subscriber.onNext(result);
            }
        }).subscribeOn(Schedulers.io());//设置执行在io线程
        return ob;
    }

    @Override
    public List<Object> getDataAtLast() {
        return null;
    }

    /**
     * 0 is the "more" row, 1 a conversation aggregate, and 2 any other object, which bind handles
     * as a DMessageModel.
     */
    @Override
    public int getItemViewType(Object object) {
        if(object == moreData)
            return 0;
        if(object instanceof MessageSearchChatConversationModel)
            return 1;
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The "more" row uses a plain anonymous holder around the inflated layout; its click
        // behaviour is attached in onBindViewHolder.
        if(viewType == 0){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.unity_search_category_more, null);
            TextView nameView = (TextView)itemView.findViewById(R.id.text_view);
            viewHolder = new RecyclerView.ViewHolder(itemView) {};
        }else if(viewType == 1){
            MessageSearchChatConversationViewHolder messageSearchViewHolder =
                    new MessageSearchChatConversationViewHolder(parent.getContext());
            viewHolder = messageSearchViewHolder;
        }else{
            MessageUnitySearchViewHolder messageSearchViewHolder =
                    new MessageUnitySearchViewHolder(parent.getContext());
            // Single-message rows in this section are shown without their date.
            messageSearchViewHolder.showDateView(false);
            viewHolder = messageSearchViewHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object object) {
        if(object == moreData){
            // Tapping "more" opens the full conversation-grouped search, carrying the current term
            // in the "searchValue" extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NormalFragmentActivity.makeIntent(holder.itemView.getContext(),
                            MessageSearchChatConversationFragment.class);
                    intent.putExtra("searchValue", searchValue);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        }else if(holder instanceof MessageSearchChatConversationViewHolder){
            MessageSearchChatConversationViewHolder viewHolder =
                    (MessageSearchChatConversationViewHolder)holder;
            viewHolder.setModel(searchValue, (MessageSearchChatConversationModel)object);
        }else if(holder instanceof MessageUnitySearchViewHolder){
            MessageUnitySearchViewHolder viewHolder =
                    (MessageUnitySearchViewHolder)holder;
            viewHolder.setModel(searchValue, (DMessageModel)object);
        }
    }

    /**
     * Each grouped row gives a conversation id, its match count and a send time. The loop stops
     * when the cursor runs out, when top + 1 entries are collected, or when a non-null activity is
     * finishing.
     */
    public static List<Object> getMessageSearchData(Activity activity, String searchValue){
        List<Object> dataList = new ArrayList<>();
        Where<DMessageModel> where = DMessageModel.getSearchQueryGroupby(searchValue);
        Cursor cursor = where.query();
        int maxCount = top + 1;
        while(cursor.moveToNext() && dataList.size() < maxCount
                && (activity == null || !activity.isFinishing())){
            String talkWithId = cursor.getString(cursor.getColumnIndex("talk_with_id"));
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            Date sendTime = new Date(cursor.getLong(cursor.getColumnIndex("send_time")));
            // Conversations with no matches add nothing and do not count toward the limit.
            if(count == 0)
                continue;

            // A single match is loaded as the message itself, located by its conversation and the
            // row's send_time. If no message is found, the row is dropped.
            if(count == 1){
                DMessageModel msg = DMessageModel.getVisibleQueryOrderBy(talkWithId)
                        .and(DMessageModel_Table.send_time.eq(sendTime))
                        .limit(1).querySingle();
                if(msg != null)
                    dataList.add(msg);
            }else{
                DMessageModel msg = DMessageModel.getVisibleQueryOrderBy(talkWithId)
                        .limit(1).querySingle();
                MessageSearchChatConversationModel groupbyModel =
                        new MessageSearchChatConversationModel();
                groupbyModel.setTalkWithType(msg.getTalkWithType());
                groupbyModel.setTalkWithId(talkWithId);
                groupbyModel.setTalkWithName(msg.getTalkWithName());
                groupbyModel.setCount(count);
                dataList.add(groupbyModel);
            }
        }
        // Closed after the loop, also when it stopped early because of the limit or a finishing
        // activity.
        cursor.close();
        return dataList;
    }
}
