/*
 * Shows one file as a list row: initialize inflates the row layout and caches its icon, name,
 * date, size and check views, and setModel then fills them from a File, preferring a display name
 * stored in GSaveFileInfoModel under that file's absolute path.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.GSaveFileInfoModel;

import java.io.File;

public class DocItemView extends FrameLayout {
	public CheckedTextView checkedTextView;
	protected ImageView iconView;
	protected TextView nameView;
	protected TextView dateView;
	protected TextView sizeView;
	public File file;
	
	public DocItemView(Context context) {
		super(context);
		initialize();
	}

	public DocItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public DocItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Runs from every constructor, so the cached child views are in place before setModel touches
	 * them.
	 */
	protected void initialize() {
		inflate(getContext(), R.layout.doc_item_view, this);
		iconView = (ImageView)findViewById(R.id.icon_view);
		nameView = (TextView)findViewById(R.id.name_view);
		dateView = (TextView)findViewById(R.id.date_view);
		sizeView = (TextView)findViewById(R.id.size_view);
		checkedTextView = (CheckedTextView)findViewById(R.id.checked_view);
		
	}
	
	public void setModel(File file) {
		this.file = file;
		String fileName = file.getName();
		// A stored name, when found, decides both the icon and the displayed text, while the date
		// and size still come from the file on disk.
		GSaveFileInfoModel fileInfo = GSaveFileInfoModel.getByLocalPath(file.getAbsolutePath());
		if(fileInfo != null)
			fileName = fileInfo.getFileName();
		
		dateView.setText(AppGlobal.sdf3.format(file.lastModified()));
        sizeView.setText(FileUtil.getFileSize(file.length()));
        iconView.setImageResource(FileUtil.getFileIconByName(fileName));
        
        String ext = FileUtil.getFileExtentions(fileName);
        if(!TextUtils.isEmpty(ext))
        	ext = "." + ext;
        String name = FileUtil.getNameWithoutExt(fileName);
        // Only the base name is cut, so the extension stays visible: a 22-character base such as
        // quarterly_report_final becomes quarterly_repor... before the dotted extension is
        // appended.
        if(name.length() > 15)
        	name = name.substring(0, 15) + "...";
        name += ext;
        nameView.setText(name);
	}
	
	public File getFile() {
		return file;
	}
}
