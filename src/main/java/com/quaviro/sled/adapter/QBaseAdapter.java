/*
 * Gives list adapters a shared base that holds their data in an ArrayList and supplies count, item
 * and id lookups, leaving getView to subclasses.
 */
package com.quaviro.sled.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @description QAdapter基类，提供常用的方法
 */
public abstract class QBaseAdapter<T> extends BaseAdapter {

    protected ArrayList<T> dataList;
    protected Context context;

    public QBaseAdapter(Context context, ArrayList<T> models) {
        this.context = context;

        // A null argument becomes an empty list, so dataList starts non-null; a non-null list is
        // kept by reference, so later changes the caller makes to it show up here.
        if (models == null) {
            this.dataList = new ArrayList<T>();
        } else {
            this.dataList = models;
        }
    }

    @Override
    public int getCount() {
        if (dataList != null) {
            return dataList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * 并更新列表内容
     */

    public void update(List<T> models) {
        // Null input leaves the current items untouched; otherwise the list is emptied, refilled
        // in the given order, and the view is notified.
        if (models == null)
            return;

        dataList.clear();
        for (T model : models) {
            dataList.add(model);
        }
        notifyDataSetChanged();
    }
}
