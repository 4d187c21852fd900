/*
 * Keeps a lazy cache of SPPage objects for one native document, keyed by page index. getPage
 * checks the index against the page count, which is fetched once from native code and then kept,
 * and creates an unloaded SPPage the first time an index is asked for. destroy() frees every
 * cached page and empties the cache.
 */
package com.sydanor.pdf.core;

import android.util.SparseArray;

/**
 * SPPages class implement methods for pages operations.
 * 
 */

public final class SPPages {
	private final static String LOG_TAG = "SPPages";
    private long mNativeDoc;
    private long mPageCount;

    /**
     * A sparse map from page index to page wrapper, holding only pages that have been requested.
     */
    private SparseArray<SPPage> mPages;

    /**
     * Construct pages object with native document handle.
     * 
     * @param newNativeDoc
     *            - Native document handle
     */
    public SPPages(long newNativeDoc) {
        mPageCount = 0;
        mNativeDoc = newNativeDoc;

        mPages = new SparseArray<SPPage>();
    }

    public void destroy() {
        for (int i = 0; i < mPages.size(); i++) {
            SPPage page = mPages.valueAt(i);
            if (page != null) {
                page.free();
            }
        }
        mPages.clear();
    }

    /**
     * @param pageIndex
     *            - page index
     */
    public SPPage getPage(int pageIndex) {
        // Indexes outside 0..count-1 give null. For example, with 10 pages, index 10 gives null
        // and index 9 gives a page.
        if (pageIndex < 0 || pageIndex >= this.getCount()) {
            return null;
        }

        SPPage sp = mPages.get(pageIndex);
        if (sp != null) {
            return sp;
        }
        else {
            sp = new SPPage(mNativeDoc, pageIndex);
            mPages.put(pageIndex, sp);

            return sp;
        }
    }

    public long getCount() {
        // Only a positive count is cached, so a count of 0 asks native code again on every call.
        if (mPageCount > 0) {
            return mPageCount;
        } else {
            mPageCount = nativePagesCount(mNativeDoc);
            return mPageCount;
        }
    }
    
    public native long nativePagesCount(long nativeDoc);
}
