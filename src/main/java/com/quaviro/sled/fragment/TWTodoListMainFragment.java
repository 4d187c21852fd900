/*
 * Screen shell for the to-do list: it inflates the layout, places a new TWTodoListFragment in its
 * list container during initViews(), and finishes the host when back is pressed.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.teamwork.R;

public class TWTodoListMainFragment extends CMBaseFragment {
    protected View backView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tw_todo_list_activity, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        TWTodoListFragment todoListFragment = new TWTodoListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.list_layout, todoListFragment);
        // commitAllowingStateLoss does not throw if the host state has already been saved, so the
        // transaction may be lost on a state restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
