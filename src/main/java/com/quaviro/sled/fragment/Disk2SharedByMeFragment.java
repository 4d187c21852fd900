/*
 * Lists the shares the user has created, one page at a time, and lets each row cancel its share.
 * rowIndex is the offset sent to DiskSdkClient. loadData resets it to zero, and each loaded page
 * advances it by the number of rows received, so later fetches continue where the last ended.
 * Cancelling a share reloads the list from the first page.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.Disk2SharedByMeItemView;
import com.quaviro.sled.view.PageRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Disk2SharedByMeFragment extends CMBaseFragment
{
    protected View backView;
    protected PageRefreshListView listView;
    /**
     * Starts at 1, but loadData resets it to 0 before any fetch made through it.
     */
    protected int rowIndex = 1;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {

        initListView();
        return listView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here, after the view exists.
        listView.loadData();
    }

    protected void initListView() {
        listView = new PageRefreshListView(getActivity()){
            @Override
            public void loadData() {
                // Reset before super.loadData(), so the fetch for page one reads offset 0.
                rowIndex = 0;
                super.loadData();
            }
            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> data = new ArrayList<>();
                // Requests pageSize rows starting at the current offset.
                data.addAll(DiskSdkClient.getInstance().getShareByMeList(rowIndex, pageSize));
                return data;
            }

            @Override
            protected void loadDataAfter(List<Object> data, Exception ex, OObject<Object> extraObject) {
                super.loadDataAfter(data, ex, extraObject);
                // The offset grows by the rows actually returned. For example, with page size 15,
                // a full first page moves rowIndex from 0 to 15. An empty or failed load leaves it
                // unchanged.
                if (data != null && data.size() > 0) {
                    rowIndex += data.size();
                }
            }
        };
        listView.setAdapter(listView.new BaseAdapter(){
            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // A view supplied by the base adapter is returned unchanged. Only other positions
                // get a share item view.
                View v = super.getView2(position, convertView, parent);
                if (v != null)
                    return v;
                if(convertView == null)
                {
                    convertView = new Disk2SharedByMeItemView(getActivity());
                }
                Disk2SharedByMeItemView itemView = (Disk2SharedByMeItemView) convertView;
                final DiskShareModel model = (DiskShareModel) getItem(position);
                itemView.setModel(model);
                // The click listener is set on every bind, because recycled views would otherwise
                // cancel the share of an earlier row.
                itemView.cancelShareOptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the delete callback runs, the list reloads from offset 0 so the
                        // removed share disappears.
                        Disk2Util.deleteShare(getBaseActivity(), model, "by", new Method.Action() {
                            @Override
                            public void invoke()
                            {
                                listView.loadData();
                            }
                        });
                    }
                });
                return convertView;
            }
        });
        listView.setPageSize(15);
    }

    public void reloadData() {
        listView.loadData();
    }
}
