package com.quaviro.sled.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.util.MicroblogPhotoUtil;
import com.quaviro.sled.util.UnitConverter;

import java.util.List;

/**
 * The photos of the chosen blog accounts, one a cell, in the order they were chosen.
 */
public class SelectPhotoAdapter extends BaseAdapter {
    protected Context context;
    protected List<BlogAccountModel> accounts;

    public SelectPhotoAdapter(Context context, List<BlogAccountModel> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = UnitConverter.dip2px(context, 40);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        MicroblogPhotoUtil.setMicroblogPhoto(accounts.get(position), imageView);
        return imageView;
    }
}
