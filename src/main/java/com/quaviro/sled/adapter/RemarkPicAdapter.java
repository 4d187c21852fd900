/*
 * Feeds a grid of at most nine square image cells, one per picture path in the list, followed by
 * an add-picture cell while fewer than nine paths are held. Each cell is a new ImageView, sized to
 * the width given at construction, that loads its picture from local storage through the shared
 * ImageLoader. updatePicList swaps in a new list and redraws the grid.
 */
package com.quaviro.sled.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.UnitConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*
 * 只支持文件地址
 */
public class RemarkPicAdapter extends BaseAdapter
{
	ArrayList<String> remarkPicList;
	int imgWidth;
	
	public RemarkPicAdapter(ArrayList<String> remarkPicList, int imgWdith) {
		this.remarkPicList = remarkPicList;
		this.imgWidth = imgWdith;
	}
	
	public void updatePicList(ArrayList<String> remarkPicList) {
		this.remarkPicList = remarkPicList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Adds one extra slot for the add button until nine pictures are held: 3 paths give 4
		// cells, 8 give 9, and 9 or more give 9 with no add cell. A null list gives no cells.
		return remarkPicList == null ? 0 : (remarkPicList.size() < 9 ? remarkPicList.size() + 1 : 9);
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
		ImageView imageView = new ImageView(parent.getContext());
		AbsListView.LayoutParams alvLp = new AbsListView.LayoutParams(imgWidth, imgWidth);
		imageView.setLayoutParams(alvLp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		int padding = (int) UnitConverter.applyDimension(parent.getContext(), TypedValue.COMPLEX_UNIT_DIP, 4.0F);
		imageView.setPadding(padding, padding, padding, padding);
		
		String path = null;
		try
		{
			// For the trailing slot the position is one past the list's end, so get throws and
			// path stays null. That is how the add cell is chosen.
			path = remarkPicList.get(position);
		}
		catch(Exception e) {
		}
		
		if(path == null) {
			imageView.setImageResource(R.drawable.signin_btn_add_pic_selector);
			// The tag tells the add cell (null) apart from a picture cell (its path) for code that
			// holds the view.
			imageView.setTag(null);
		}
		else {
			// The path is trimmed and turned into a file URI before ImageLoader loads it.
			ImageLoader.getInstance().displayImage("file://" + path.trim(), imageView);
			imageView.setTag(path);
		}
		return imageView;
	}
}
