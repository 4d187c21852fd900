/*
 * Binds a cursor to ImageCheckedView cells, where column 0 is a row id and column 1 a file path.
 * FileModel objects are loaded from the file at that path and cached in fileMap by path, and the
 * cache can be pre-seeded from a list. A cell click reaches onItemClick only when the view reports
 * success and the file is larger than 1024 bytes. getAllFiles fills the cache for every cursor row
 * and returns its values.
 */
package com.quaviro.sled.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.view.ImageCheckedView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ImageCursorAdapter extends CursorAdapter {
	
	protected HashMap<String, FileModel> fileMap;

	public ImageCursorAdapter(Context context, Cursor c) {
		super(context, c);
		fileMap = new HashMap<String, FileModel>();
	}
	
	/**
	 * Pre-seeded models are returned before any disk load because getFileItem checks the map
	 * first. When two entries share a path, the later one wins.
	 */
	public ImageCursorAdapter(Context context, Cursor c, ArrayList<FileModel> allFileList) {
		super(context, c);
		fileMap = new HashMap<String, FileModel>();
		for(FileModel file : allFileList) {
			fileMap.put(file.getFilePath(), file);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new ImageCheckedView(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		final FileModel fileModel = tryGetFileModel(cursor);
		if(fileModel == null)
			return ;
		final ImageCheckedView itemView = (ImageCheckedView)view;
		itemView.setModel(fileModel);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A 1024-byte file is ignored, while a 1025-byte file is passed on.
				if(!itemView.isSuccess() || fileModel.getFileSize() <= 1024)
					return;

				onItemClick(itemView, fileModel);
			}
		});
	}
	
	protected void onItemClick(ImageCheckedView itemView, FileModel fileModel) {
		itemView.click();
	}
	
	/**
	 * Loads a second time when getFileItem returns null. A model obtained here is neither cached
	 * nor given the row id.
	 */
	protected FileModel tryGetFileModel(Cursor cursor) {
		FileModel fileModel = getFileItem(cursor);
		if(fileModel == null) {
			fileModel = getFileModel(cursor);
		}
		return fileModel;
	}
	
	public void changeCursor(Cursor newCursor) {
		super.changeCursor(newCursor);
	}
	
	@Override
	public String getItem(int position) {
		Cursor cursor = (Cursor)super.getItem(position);
		if(cursor != null)
			return cursor.getString(1);
		return null;
	}
	
	public Collection<FileModel> getAllFiles() {
		
		// Equal sizes are taken to mean every row is already cached.
		if(fileMap.size() == getCount())
			return fileMap.values();
		
		Cursor cursor = getCursor();
		
		// Walks the whole cursor and changes its position, skipping paths already cached. Models
		// added here get no id from column 0.
		if (cursor.moveToFirst()) {
			do{
				String path = cursor.getString(1);
				if(fileMap.containsKey(path))
					continue;
				FileModel fileInfo = getFileModel(cursor);
				if(fileInfo != null)
					fileMap.put(path, fileInfo);
			}
			while (cursor.moveToNext());
		}
		
		
		return fileMap.values();
	}
	
	public FileModel getFileItem(Cursor cursor) {
		String img_path = cursor.getString(1);
		if(fileMap.containsKey(img_path))
			return fileMap.get(img_path);
		
		FileModel fileInfo = getFileModel(cursor);
		if(fileInfo == null)
			return null;
		
		// Only newly loaded models get the id from column 0; pre-seeded models keep their own.
		fileInfo.setFileId(cursor.getLong(0));
		fileMap.put(img_path, fileInfo);
		
		
		return fileInfo;
	}
	
	private FileModel getFileModel(Cursor cursor) {
		// A null or empty cursor returns null.
		if (cursor==null || cursor.getCount() == 0) {
			return null;
		}
		return FileModel.loadFromFile(new File(cursor.getString(1)));
	}
}
