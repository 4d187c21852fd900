/*
 * Shows a paged list of app models in a ListView that fills this layout, with a loader row kept at
 * the end of the list. bindListView resets paging and installs an adapter whose list starts with
 * only that loader row. Drawing the loader row in NORMAL status calls loadData. loadData fetches
 * one page through the subclass's loadRemoteData on a new thread, then posts the results to the UI
 * thread, which inserts them before the loader. The loader's status decides whether more pages
 * load, and its retry view requests the same page again.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public abstract class AppListView extends RelativeLayout {
	protected ListView listView;
	/**
	 * Used both as the number of items requested and as the page stride; a page shorter than this
	 * ends paging.
	 */
	protected int pageSize = 10;
	/**
	 * Zero-based page to fetch next; advanced only after a non-null result, so a failed page is
	 * requested again on retry.
	 */
	protected int pageIndex = 0;
	/**
	 * Holds AppModel rows plus the loader view as the last element while it is shown; created by
	 * bindListView, which must run before any load.
	 */
	protected List<Object> dataList;
	protected BGAdapter adapter;
	protected LayoutInflater inflater;
	protected LoaderView moreLoaderView;
	
	public AppListView(Context context) {
		super(context);
		initialize();
	}

	public AppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	/**
	 * Runs from both constructors, so the list and the loader exist before any bind or load.
	 */
	protected void initialize() {
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = new ListView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(listView, params);
		
		ViewUtil.initListViewStyle(listView);
		initLoader();
	}

	protected void initLoader(){
		// 12 dip converted to pixels, used as the loader's top and bottom padding.
		int padding = (int)UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 12);
		moreLoaderView = new LoaderView(getContext());
		moreLoaderView.setBackgroundColor(Color.WHITE);
		moreLoaderView.setPadding(0, padding, 0, padding);
		moreLoaderView.reloadView.setText(UITools.getLocaleTextResource(R.string.load_failed_please_click_retry));
		moreLoaderView.reloadView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Retries with the unchanged pageIndex, because a failed fetch does not advance
				// it.
				loadData();
			}
		});
	}
	
	public void bindListView() {
		bindListView(false);
	}
	
	public void bindListView(final boolean isRank) {
		// With only the loader in the list, the first draw of the loader row starts loading page
		// 0.
		pageIndex = 0;
		moreLoaderView.setStatus(LoaderView.Status.NORMAL);
		dataList = new ArrayList<Object>();
		dataList.add(moreLoaderView);
        listView.setAdapter(adapter = new BGAdapter() {
        	
			@Override
			protected int getPaddingLeftDip() {
				// Ranked lists take a wider left padding, 108 dip instead of 83, and number their
				// rows.
				if(isRank)
					return 108;
				return 83;
			}

			@Override
			public View getView2(int position, View convertView, ViewGroup parent) {
				int type = getItemViewType(position);
				switch (type) {
				case 0:{
					//加载更多View
					if(convertView == null)
						convertView = moreLoaderView;
					// Loading is driven by drawing the loader row; loadData switches it to LOADING
					// at once, so redraws during a fetch start no second request.
					if(moreLoaderView.getStatus().equals(LoaderView.Status.NORMAL))
						loadData();
					break;
				}
				case 1:{
					//应用View
					AppModel model = (AppModel)dataList.get(position);
					// Rank is 1-based: position 0 shows rank 1.
					if(isRank)
						convertView = AppListItemView.getView((Activity)AppListView.this.getContext(), inflater, convertView, model, position + 1);
					else
						convertView = AppListItemView.getView((Activity)AppListView.this.getContext(), inflater, convertView, model);
					break;
				}
				default:
					break;
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return dataList.get(position);
			}

			@Override
			public int getCount() {
				return dataList.size();
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// The loader row is found by equality with moreLoaderView; every other entry is
				// treated as an app row.
				if(moreLoaderView.equals(dataList.get(position)))
					return 0;
				return 1;
			}
		});
	}

	protected void loadData(){
		moreLoaderView.setStatus(LoaderView.Status.LOADING);
		new Thread(){
			@Override
			public void run() {
				// Example: pageSize 10 and pageIndex 2 give top 10 and skip 20.
				int top = pageSize;
				int skip = pageSize * pageIndex;
				final List<AppModel> data = loadRemoteData(top, skip);
				LoaderView.Status newStatus = LoaderView.Status.NORMAL;
				// A null result counts as a failure and shows RELOAD; an empty list is a valid
				// result.
				if(data == null){
					newStatus = LoaderView.Status.RELOAD;
				}else{
					// On the first page, zero items shows EMPTY and 1–9 items (with pageSize 10)
					// shows COMPLETE; a full page leaves NORMAL so the next draw loads more.
					if(pageIndex == 0){
						if(data.size() == 0)
							newStatus = LoaderView.Status.EMPTY;
						else if(data.size() < pageSize)
							newStatus = LoaderView.Status.COMPLETE;
					}else{
						if(data.size() < pageSize)
							newStatus = LoaderView.Status.COMPLETE;
					}
					pageIndex ++;
				}
				final LoaderView.Status finalNewStatus = newStatus;
				// The status and list changes run on the UI thread through post, because the
				// adapter and views belong to it.
				post(new Runnable() {
					@Override
					public void run() {
						moreLoaderView.setStatus(finalNewStatus);
						// pageIndex is 1 only right after the first page; if that page was already
						// short, the loader row is dropped. After later short pages it stays and
						// shows COMPLETE.
						if(pageIndex == 1 && finalNewStatus == LoaderView.Status.COMPLETE)
							dataList.remove(moreLoaderView);
						if(data != null){
							// Inserting at size - 1 keeps the loader as the last row below the new
							// items.
							if(dataList.contains(moreLoaderView))
								dataList.addAll(dataList.size() - 1, data);
							else
								dataList.addAll(data);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}
	
	public ListView getActualListView(){
		return listView;
	}
	
	/**
	 * Called on a background thread with a page size and an offset; returning null marks the load
	 * as failed.
	 */
	protected abstract List<AppModel> loadRemoteData(int top, int skip);
}
