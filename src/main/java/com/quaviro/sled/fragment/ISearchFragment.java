/*
 * Declares one method through which a fragment is handed a SearchBarView.
 */
package com.quaviro.sled.fragment;

import com.quaviro.sled.view.SearchBarView;

public interface ISearchFragment {

    void setSearchBar(SearchBarView searchBar);
}
