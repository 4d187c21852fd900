package com.quaviro.message.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.view.SearchBarView;

/**
 * The search of one conversation's messages, as a card's or a chat's "Search messages" opens it
 * (extras talkWithType, talkWithId and talkWithName): the word typed is the searchValue its list
 * looks for.
 */
public class MessageSearchInTalkWithFragment extends MessageSearchByTalkWithFragment {
    protected SearchBarView searchBarView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_search_in_talk_with_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        searchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchValue = s.toString().trim();
                loadData();
            }
        });
    }

    /** Nothing typed lists nothing. */
    @Override
    protected void loadData() {
        if (!TextUtils.isEmpty(searchValue)) {
            super.loadData();
            return;
        }
        if (subscription != null)
            subscription.dispose();
        dataList.clear();
        adapter.notifyDataSetChanged();
    }
}
