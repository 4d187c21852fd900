/*
 * Shows the contents of one share, taken from the "model" intent extra, using the file list base
 * with its own layout and a back button. It turns off the search bar, loads everything as one page
 * and makes items unmovable. "isShowSaveBtn" is passed through to the base fields.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.view.Disk2ItemView;

public class Disk2SharedFileListFragment extends Disk2FileListFragment {
    protected View backView;

    protected void initViews() {
        super.initViews();
        backView = (View) findViewById(R.id.back_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disk2_shared_file_list_fragment, null);
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The extras are read before super.onViewCreated so that shareModel and isShowSaveBtn are
        // set before the base class uses them.
        shareModel = (DiskShareModel) intent.getSerializableExtra("model");
        isShowSaveBtn = intent.getBooleanExtra("isShowSaveBtn", false);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initList() {
        // Must be set before super.initList for the base to build the list without a search bar.
        hasSearchBar = false;
        super.initList();
        // A page size of Integer.MAX_VALUE asks for the whole share in a single load.
        listView.setPageSize(Integer.MAX_VALUE);
    }

    @Override
    protected Disk2ItemView getDiskItemView(DiskModel model, View convertView) {
        Disk2ItemView view = super.getDiskItemView(model, convertView);
        // Every item view built here, new or recycled, is marked unmovable.
        view.setMoveAble(false);
        return view;
    }
}
