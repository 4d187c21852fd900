package com.quaviro.sled.view;

import java.util.Collection;

/** One page loaded by a PageLoaderView: the data, and how many items it holds (a page short of full is the last). */
public class PageLoaderData<T> {
    protected final T data;

    public PageLoaderData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /** The items in the page: a collection's size, 0 for none, 1 for a single object. */
    public int getSize() {
        if (data == null)
            return 0;
        if (data instanceof Collection)
            return ((Collection<?>) data).size();
        return 1;
    }
}
