/*
 * Shows a paged list of items shared with the current user, fetched through DiskSdkClient and
 * drawn as Disk2SharedToMeItemView rows. A PageRefreshListView subclass keeps the fetch offset in
 * rowIndex. loadData resets it, loadDataing passes it with the page size to getShareToMeList, and
 * loadDataAfter advances it by the rows received. The fragment's view is the list itself, and the
 * first load starts once that view exists.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.Disk2SharedToMeItemView;
import com.quaviro.sled.view.PageRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Disk2SharedToMeFragment extends CMBaseFragment {
    protected View backView;
    protected PageRefreshListView listView;
    /**
     * Row offset for the next fetch, shared with the anonymous list subclass; it only has a
     * defined meaning after loadData has reset it.
     */
    protected int rowIndex = 1;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initListView();
        return listView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.loadData();
    }

    protected void initListView() {
        listView = new PageRefreshListView(getActivity()) {

            @Override
            public void loadData() {
                // Runs before super.loadData(), so a reload always restarts from offset 0 whatever
                // the field's initial value of 1.
                rowIndex = 0;
                super.loadData();
            }

            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> data = new ArrayList<>();

                data.addAll(DiskSdkClient.getInstance().getShareToMeList(rowIndex, pageSize));

                return data;

            }

            @Override
            protected void loadDataAfter(List<Object> data, Exception e, OObject<Object> extraObject) {
                super.loadDataAfter(data, e, extraObject);
                if (data != null && data.size() > 0) {
                    // An empty or failed page leaves the offset unchanged. With a page size of 15,
                    // two full pages move it from 0 to 15 to 30.
                    rowIndex += data.size();
                }
            }
        };
        listView.setAdapter(listView.new BaseAdapter() {

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // A non-null result means the base adapter drew this row itself, so the item
                // binding below is skipped.
                View view = super.getView2(position, convertView, parent);
                if (view != null) {
                    return view;
                }

                DiskShareModel model = null;

                if (convertView == null) {
                    convertView = new Disk2SharedToMeItemView(getActivity());
                }

                Disk2SharedToMeItemView itemView = (Disk2SharedToMeItemView) convertView;

                model = (DiskShareModel) getItem(position);

                itemView.setModel(model);

                return convertView;
            }
        });
        listView.setPageSize(15);
    }

    /**
     * Restarts from the first page, and does nothing if called before the list view has been
     * created.
     */
    public void reloadData() {
        if (listView != null) {
            listView.loadData();
        }
    }
}
