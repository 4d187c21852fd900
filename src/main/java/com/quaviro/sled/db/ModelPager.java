/*
 * Loads an ActiveAndroid query page by page, keeping the next offset, an optional total row count
 * and loading, completed and cancelled flags between calls. load runs one page, notifies the
 * loaded listener, then marks completion and fires the complete listener. load does not consult
 * isCompleted, so callers check it before asking for more pages, and reset starts again from the
 * first page.
 */
package com.quaviro.sled.db;

import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.quaviro.sled.util.Method;

import java.util.List;

public class ModelPager{
    protected From from;
    protected boolean isLoading;
    protected boolean isCompleted;
    protected boolean isCancel;
    protected Method.Action onCompleteListener;
    protected Method.Action1<List<? extends Model>> onLoadedListener;
    protected boolean isCheckCount = false;
    /**
     * MAX_VALUE means the count is not yet known; it is fetched once on the first checked load.
     */
    protected int count = Integer.MAX_VALUE;
    protected int offset = 0;
    protected int pageSize = 25;

    public ModelPager(From from){
        this.from = from;
    }

    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }

    public void checkCount(boolean value){
        isCheckCount = value;
    }

    public boolean isLoading(){
        return isLoading;
    }

    public boolean isCompleted(){
        return isCompleted;
    }

    /**
     * The flag is only checked after the next page's query has run, and reset does not clear it.
     */
    public void cancel(){
        isCancel = true;
    }

    public synchronized List<? extends Model> load(){
        return load(pageSize);
    }

    public synchronized List<? extends Model> load(int limit){
        isLoading = true;

        if(isCheckCount && count == Integer.MAX_VALUE){
            count = from.count();
        }
        List<? extends Model> data  = getData(limit);
        // A cancelled load drops its page without moving the offset and clears isLoading.
        if(isCancel){
            isCancel = false;
            isLoading = false;
            return null;
        }
        if(onLoadedListener != null){
            onLoadedListener.invoke(data);
        }
        int oneSize = data.size();
        int size = offset + oneSize;
        // With pageSize 25 and count 60, pages return 25, 25, then 10, and the short page
        // completes; with count 50 the second page reaches 50 and completes without an extra
        // query.
        if(oneSize < limit || size >= count){
            isCompleted = true;
            if(onCompleteListener != null) onCompleteListener.invoke();
        }

        // The offset moves by the requested limit, not by the rows returned.
        offset += limit;
        isLoading = false;
        return data;
    }

    protected List<? extends Model> getData(int limit){
        return from.limit(limit).offset(offset).execute();
    }

    public void reset(){
        offset = 0;
        isCompleted = false;
        count = Integer.MAX_VALUE;
    }

    public void setOnLoadedListener(Method.Action1<List<? extends Model>> l){
        this.onLoadedListener = l;
    }

    public void setOnCompleteListener(Method.Action l){
        this.onCompleteListener = l;
    }

}
