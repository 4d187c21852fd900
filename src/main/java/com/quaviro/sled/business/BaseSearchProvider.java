/*
 * Generic source yielding lists of T on refresh or load, plus completion check and last-page
 * callback.
 */
package com.quaviro.sled.business;

import com.quaviro.sled.util.Method;

import java.util.List;

public interface BaseSearchProvider<T> {

    List<T> onRefresh();

    List<T> loadData();

    boolean isComplete();

    void onLastPageLoaded(Method.Action1<List<T>> callback);
}
