/*
 * Shows a list of FileModel entries in ImageCheckedView cells, reusing the recycled view when one
 * is given. When built with allFileList, each row's model is swapped for the entry with the same
 * path in that list, so the cell shows that instance. With the two-argument constructor, fileMap
 * stays null and rows show the data items as they are.
 */
package com.quaviro.sled.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.view.ImageCheckedView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageMapAdapter extends BaseAdapter {

	protected Context context;
	protected ArrayList<FileModel> data;
	protected HashMap<String, FileModel> fileMap;
	
	public ImageMapAdapter(Context context, ArrayList<FileModel> data) {
		this.context = context;
		this.data = data;
	}
	
	public ImageMapAdapter(Context context, ArrayList<FileModel> data, ArrayList<FileModel> allFileList) {
		this.context = context;
		this.data = data;
		this.fileMap = new HashMap<String, FileModel>();
		for(FileModel file : allFileList) {
			fileMap.put(file.getFilePath(), file);
		}
	}

	@Override
	public int getCount() {
		// data must be non-null; there is no guard here.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView can only be an ImageCheckedView, since that is the only view type this
		// adapter creates.
		ImageCheckedView itemView = (ImageCheckedView)convertView;
		if(itemView == null)
			itemView = new ImageCheckedView(context);
		FileModel model = data.get(position);
		itemView.setModel(getFileItem(model));
		return itemView;
	}
	
	public FileModel getFileItem(FileModel model) {
		// Looks up the entry by file path and falls back to the passed model when fileMap is null
		// or lacks the path.
		if(fileMap != null && fileMap.containsKey(model.getFilePath())) {
			return fileMap.get(model.getFilePath());
		}
		return model;
	}
	
	/**
	 * Replaces the current list with the argument and requests a redraw.
	 */
	public void updateData(ArrayList<FileModel> data) {
		// Leaves fileMap untouched, so path substitution still applies to the new list.
		this.data = data;
		notifyDataSetChanged();
	}
	
}
