/*
 * Loads rows of a DBFlow Where query page by page, advancing an offset on each load call and
 * reporting each page and the end of data to optional listeners. Completion is detected when a
 * page comes back shorter than its size. With count checking on, it is also detected when the
 * loaded rows reach a total counted once with queryCount. cancel makes the in-progress or next
 * load discard its page, and reset restarts from offset 0.
 */
package com.quaviro.sled.db;

import com.quaviro.sled.util.Method;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.language.BaseQueriable;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.List;

public class DModelPager<T> {
    protected boolean isLoading;
    protected boolean isCompleted;
    protected boolean isCancel;
    protected boolean isCheckCount = false;
    /**
     * Integer.MAX_VALUE means the total is not known yet, and load queries it only in that case.
     */
    protected long count = Integer.MAX_VALUE;
    protected int offset = 0;
    protected int pageSize = 25;
    protected Method.Action1<List<T>> onLoadedListener;
    protected Method.Action onCompleteListener;
    protected Where from;

    public DModelPager(Where from) {
        this.from = from;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void checkCount(boolean isCheckCount) {
        this.isCheckCount = isCheckCount;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void cancel() {
        isCancel = true;
    }

    public synchronized List<T> load() {
        return load(pageSize);
    }

    public synchronized List<T> load(int pageSize) {
        isLoading = true;
        if (isCheckCount && count == Integer.MAX_VALUE) {
            count = queryCount(from);
        }
        List<T> data = getData(pageSize);
        // A cancelled load drops its page without notifying the listener and clears isLoading.
        if (isCancel) {
            // The offset is not advanced, so the next load fetches the same page again.
            isCancel = false;
            isLoading = false;
            //取消时不通知监听函数
            return null;
        }
        if (onLoadedListener != null) {
            onLoadedListener.invoke(data);
        }
        int oneSize = data.size();
        int size = offset + oneSize;
        // With pageSize 25 and a counted total of 50, the second load reaches 50 and completes
        // without a further empty query. Without counting, a third load returning 0 rows would be
        // needed.
        if (oneSize < pageSize || size >= count) {
            isCompleted = true;
            if (onCompleteListener != null) {
                onCompleteListener.invoke();
            }
        }
        // Advances by the requested size, not by the rows returned. load does not check
        // isCompleted, so callers must stop calling it themselves.
        offset += pageSize;

        isLoading = false;

        return data;
    }

    protected List<T> getData(final int pageSize) {
        return from.limit(pageSize).offset(offset).queryList();
    }

    /**
     * Does not clear isCancel.
     */
    public void reset() {
        offset = 0;
        isCompleted = false;
        count = Integer.MAX_VALUE;
    }

    public int getOffset() {
        return offset;
    }

    public void setOnLoadedListener(Method.Action1<List<T>> l) {
        onLoadedListener = l;
    }

    public void setOnCompleteListener(Method.Action l) {
        onCompleteListener = l;
    }

    public static long queryCount(BaseQueriable<? extends Model> query) {
        // Runs the count statement that SqliteWarpper derives from the query's SQL, against the
        // database that owns the query's table.
        SqliteWarpper sw = new SqliteWarpper(query.getQuery());
        long count = SqlUtils.longForQuery(FlowManager.getDatabaseForTable(query.getTable()).getWritableDatabase(),
                sw.getCountSql()
        );
        return count;
    }
}
