/*
 * Search provider with no data: loadData and onRefresh return null and isComplete is always true,
 * so MultiSearchProvider never picks it.
 */
package com.quaviro.sled.business;

import com.quaviro.sled.util.Method;

import java.util.List;

public class EmptySearchProvider implements BaseSearchProvider<Object> {
    @Override
    public List<Object> loadData() {
        return null;
    }

    @Override
    public List<Object> onRefresh() {
        return null;
    }

    @Override
    public void onLastPageLoaded(Method.Action1<List<Object>> callback) {

    }

    @Override
    public boolean isComplete() {
        return true;
    }
}
