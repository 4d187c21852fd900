/*
 * Backs a list of file URIs with rows inflated from the sp_file_browseritem layout, resolving
 * every layout, view and drawable ID by name through SPResource. setUris swaps in a new list and
 * invalidates the views, and getView then labels each row with the URI's last path segment and a
 * fixed file icon.
 */
package com.almetix.iapppdf;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class SPRecentAdapter extends BaseAdapter {
	private LayoutInflater   mInflater;
	/**
	 * Starts empty, so getCount is 0 until setUris supplies a list.
	 */
	private List<Uri> mUris = Collections.emptyList();
	private Context		    mContext;
	
	public SPRecentAdapter(Context c) {
		mContext  = c;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mUris.size();
	}

	@Override
	public Uri getItem(int item) {
		return mUris.get(item);
	}

	@Override
	public long getItemId(int itemID) {
		return itemID;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		Uri uri = mUris.get(i);
		// A recycled row keeps its ViewHolder in the view tag, so the ID lookups and findViewById
		// calls run only when a row is first inflated.
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(SPResource.getIdByName(mContext, "layout", "sp_file_browseritem"), parent, false);
			holder.img = (ImageView)v.findViewById(SPResource.getIdByName(this.mContext, "id", "browserItemIcon"));
			holder.title = (TextView)v.findViewById(SPResource.getIdByName(this.mContext, "id", "browserItemText"));
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.title.setText(uri.getLastPathSegment());
		holder.img.setImageResource(SPResource.getIdByName(mContext, "drawable", "file"));
		return v;
	}
	public void setUris(List<Uri> Uris)
	{
		mUris = Uris;
		notifyDataSetInvalidated();
	}
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

}
