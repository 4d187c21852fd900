/*
 * Shows a resource list item: it inflates blog_res_item_layout into itself and exposes its icon,
 * title, content and delete views through getters. SetData fills the icon and title and shows the
 * content line only for non-blank text. The disk, blog resource and file fields are never read
 * here; callers attach them to the view and read them back.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.viewholder.ResBaseItemView;

import java.io.File;

public class FileResItemView extends FrameLayout implements ResBaseItemView{
	
	private ImageView iconImage;
	private TextView titleTextView;
	private TextView contentTextView;
	private View delView;
	
	/**
	 * Model objects attached by callers; each stays null until set.
	 */
	private DiskModel diskModel;
	private BlogResourceModel blogResourceModel;
	private File localFile;

	public FileResItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.blog_res_item_layout, this);
		iconImage = (ImageView) findViewById(R.id.mb_et_card_img);
		titleTextView = (TextView) findViewById(R.id.mb_et_card_author);
		contentTextView = (TextView) findViewById(R.id.mb_et_card_content);
		delView = findViewById(R.id.del_view);
	}
	
	public void SetData(int iconResId, String title) {
		// Passes null content, which hides the content line.
		SetData(iconResId, title, null);
	}
	
	public void SetData(int iconResId, String title, String content) {
		iconImage.setImageResource(iconResId);
		titleTextView.setText(title);
		// A blank content hides the line; a non-blank value shows it again, so
		// reused views display their text.
		if(StringUtil.isNullOrWhiteSpace(content))
			contentTextView.setVisibility(View.GONE);
		else {
			contentTextView.setVisibility(View.VISIBLE);
			contentTextView.setText(content);
		}
	}

	public ImageView getIconImage() {
		return iconImage;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public TextView getContentTextView() {
		return contentTextView;
	}
	
	public View getDelView(){
		return delView;
	}

	
	public DiskModel getDiskModel() {
		return diskModel;
	}

	public void setDiskModel(DiskModel diskModel) {
		this.diskModel = diskModel;
	}

    public BlogResourceModel getBlogResourceModel() {
        return blogResourceModel;
    }

    public void setBlogResourceModel(BlogResourceModel blogResourceModel) {
        this.blogResourceModel = blogResourceModel;
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }
	
}
