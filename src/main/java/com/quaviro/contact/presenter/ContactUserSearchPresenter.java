/*
 * Presenter contract for the contact search view: reset with a keyword, load more pages, read the
 * accumulated results and supply the hint text.
 */
package com.quaviro.contact.presenter;

import com.quaviro.contact.search.ContactUserSearchView;
import com.quaviro.sled.model.DUserModel;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import java.util.List;

public interface ContactUserSearchPresenter extends MvpPresenter<ContactUserSearchView> {
    void initSearch(String keyword);
    void loadData();
    List<DUserModel> getData();
    String getSearchHintText();
}
