/*
 * Declares the callbacks a contact search presenter uses to drive its screen: load results, load
 * failures, a missing-keyword prompt, empty-state texts, and list row creation and binding.
 */
package com.quaviro.contact.search;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ContactUserSearchView extends MvpView {
    String provideSearchNoData();

    String provideNoData();

    void onDataLoaded(boolean isLoadEnd);

    void onDataLoadError(Throwable ex);

    void pleaseInputSearchKey();

    void onRealBindViewHolder(RecyclerView.ViewHolder holder, int position);

    RecyclerView.ViewHolder onRealCreateViewHolder(ViewGroup parent, int viewType);
}
