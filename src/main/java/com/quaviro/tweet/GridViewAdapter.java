/*
 * Grid adapter over image file paths that draws each cell as a MicroblogImageView and loads its
 * bitmap off the UI thread through MicroblogCommom. With showOnly set it shows up to 9 images and,
 * below 9, one extra trailing add-picture cell. Otherwise it shows every item and marks those
 * whose path appears in selItems.
 */
package com.quaviro.tweet;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaviro.sled.blog.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter{

	private List<String> items;
	private List<String> selItems;
	private int width;
	private boolean showOnly;

	public GridViewAdapter(List<String> items, List<String> selItems, int width, boolean showOnly) {
		this.items = items;
		this.selItems = selItems;
		this.width = width;
		this.showOnly = showOnly;
	}

	@Override
	public int getCount() {
		if (showOnly) {
			if(items == null){
				return 0;
			}
			// E.g. 4 items give 5 cells, the fifth being the add button; 9 or more items give
			// exactly 9 cells.
			if(items.size() < 9){
				return items.size() + 1;
			}

			return 9;
		}
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = null;
		try{
			// For the add-button cell the position equals items.size(), so get throws and path
			// stays null.
			path = items.get(position);
		}catch (Exception e){}
		MicroblogImageView view = (MicroblogImageView) (convertView == null ?
				new MicroblogImageView(parent.getContext(), width, path) : convertView);
		boolean isSel = false;
		if(!showOnly && selItems != null) {
			for (int i = 0; i < selItems.size(); i ++) {
				String oldPath = selItems.get(i);
				if(oldPath.equals(path)) {
					isSel = true;
					break;
				}
			}
		}
		view.setSel(isSel);

		if(items.size() < 9 && position == items.size() && showOnly){
			view.setImageResource(R.drawable.mb_btn_add_pic_selector);
		}else {
			// The tag records which path this view now wants, so a late result for a recycled
			// view's earlier path is dropped in loadSuccess.
			view.setTag(path);
			view.setImageBitmap(null);

			view.setPath(path);

			MicroblogCommom.getInstance().getBitmapAsync(path, width, new MicroblogCommom.BitmapLoaderListener() {
				@Override
				public void loadSuccess(Bitmap bm, String path) {
					String oldPath = (String) view.getTag();
					if (oldPath.equals(path)) {
						view.setImageBitmap(bm);
					}

				}

				@Override
				public void loadFailed() {

				}
			});
		}

		return view;
	}
}
