/*
 * Chains several search providers and serves their pages in the order they were added, always from
 * the first provider that is not complete. loadData sends one batch to an RxJava emitter. If that
 * batch is empty it tries the first incomplete provider once more, and any exception goes to
 * onError. isCompleted is true only when every non-null provider is complete.
 */
package com.quaviro.sled.business;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class MultiSearchProvider {

    List<BaseSearchProvider> mSearchControls;

    public void addSearchControl(final BaseSearchProvider searchControl) {
        if (mSearchControls == null) {
            mSearchControls = new ArrayList<>();
        }
        mSearchControls.add(searchControl);
    }

    /**
     * Returns the first non-null provider that is not complete, or null when all are done.
     */
    private BaseSearchProvider getSearchControlIndex() {
        if (mSearchControls == null || mSearchControls.isEmpty()) {
            return null;
        }
        BaseSearchProvider searchControl = null;
        for (BaseSearchProvider searchControlTemp : mSearchControls) {
            if (searchControlTemp == null) continue;
            if (!searchControlTemp.isComplete()) {
                searchControl = searchControlTemp;
                break;
            }
        }
        return searchControl;
    }

    public void loadData(final ObservableEmitter subscriber) {
        try {
            if (mSearchControls == null || mSearchControls.isEmpty()) {
                subscriber.onComplete();
            }
            List<Object> loadDatas = new ArrayList<>();
            BaseSearchProvider searchControl = getSearchControlIndex();
            if (searchControl != null) {
                // A provider returning null here makes addAll throw, and the catch below sends
                // that to onError.
                loadDatas.addAll(searchControl.loadData());
                if (loadDatas.isEmpty()) {
                    // If the previous provider now reports complete, this picks the next one;
                    // otherwise the same provider is asked again.
                    searchControl = getSearchControlIndex();
                    if (searchControl != null) {
                        loadDatas.addAll(searchControl.loadData());
                    }
                }
            }
            subscriber.onNext(loadDatas);
        } catch (Exception ex) {
            ex.printStackTrace();
            subscriber.onError(ex);
        }
    }

    public boolean isCompleted() {
        if (mSearchControls == null || mSearchControls.isEmpty()) {
            return true;
        }
        for (BaseSearchProvider searchControl : mSearchControls) {
            if (searchControl == null) continue;
            if (!searchControl.isComplete()) {
                return false;
            }
        }
        return true;
    }
}
