// Stand-in for the KingGrid PDF SDK's file browser adapter: the folders and the files the filter takes in the current
// folder, folders first, each by name (with ".." for the parent folder).
package com.almetix.iapppdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SPBrowserAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final FileFilter mFilter;
    protected File mCurrentDirectory;
    protected final List<File> mFiles = new ArrayList<>();

    public SPBrowserAdapter(Context context, FileFilter filter) {
        mContext = context;
        mFilter = filter;
    }

    public File getCurrentDirectory() {
        return mCurrentDirectory;
    }

    public void setCurrentDirectory(File directory) {
        mCurrentDirectory = directory;
        mFiles.clear();
        File[] files = directory.listFiles(f -> f.isDirectory() || mFilter == null || mFilter.accept(f));
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            mFiles.addAll(Arrays.asList(files));
        }
        if (directory.getParentFile() != null)
            mFiles.add(0, directory.getParentFile());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public File getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        File file = getItem(position);
        boolean parentEntry = position == 0 && file.equals(mCurrentDirectory.getParentFile());
        view.setText(parentEntry ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
        view.setPadding(24, 24, 24, 24);
        return view;
    }
}
