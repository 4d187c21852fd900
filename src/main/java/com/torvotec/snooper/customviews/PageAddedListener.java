/*
 * Callback with one no-argument method, invoked when a page is added.
 */
package com.torvotec.snooper.customviews;

interface PageAddedListener {
    void onPageAdded();
}
