/*
 * A pull-to-refresh version of the paged list. It hosts its own ListView inside the
 * RefreshListView parent and keeps a trailing loader row in dataList, which fetches the next page
 * when it is rendered. A refresh gesture goes through onRefresh to loadData, which rebuilds
 * dataList and calls the listener. loadDataMore runs the subclass's loadDataing on a background
 * thread and posts the result back. There, loadDataAfter ends the refresh indicator and updates
 * the rows and the loader status. loadCount tags each request so only the newest result is
 * applied. The end of data is detected by comparing each page with pageSize.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public abstract class PageRefreshListView extends RefreshListView {
	protected static final int LIST_PAGE_SIZE = 10;
	protected BaseAdapter adapter;
	protected ArrayList<Object> dataList;
	protected OnPageRefreshListListener listener;
	protected LogoLoaderView loader;
	protected int pageSize;
	protected View headView;
	
    public PageRefreshListView(Context context) {
        super(context);
    }
    
    public PageRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize(){
    	super.initialize();
    	// The page size defaults to 10 until setPageSize changes it; loadDataAfter compares each
    	// page's size against it.
    	pageSize = LIST_PAGE_SIZE;
    	listView = new ListView(getContext());
    	addView(listView);
    	addmarginView();
    	
    	ViewUtil.initListViewStyle(listView);
    	// Routes the parent's refresh callback into this class's onRefresh, which subclasses can
    	// override.
    	setOnRefreshListioner2(new OnRefreshListioner2(){
			@Override
			public void onRefresh(boolean isManual) {
				PageRefreshListView.this.onRefresh(isManual);
			}
    		
    	});    	
    }
    
    public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
    
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}
	
	protected void onRefresh(boolean isManual){
		loadData();
	}
	
	public void reset(){		
		dataList = new ArrayList<Object>();
		loader = generateLoader();
    	// Hides the logo right after the loader is created, because generateLoader itself leaves
    	// the logo visible.
    	loader.logoView.setVisibility(View.GONE);
		loader.setOnClickListener(new View.OnClickListener() {    		
    		@Override
    		public void onClick(View v) {
    			if(loader.getStatus() == LoaderView.Status.RELOAD)
    				loadDataMore();
    		}
    	});    	
		dataList.add(loader);
		adapter.notifyDataSetChanged();
	}
	
	protected LogoLoaderView generateLoader(){
    	LogoLoaderView loader = new LogoLoaderView(getContext());
    	loader.loadingView.setVisibility(View.INVISIBLE);
    	return loader;
    }

	protected int loadCount = 0;
	public void loadData(){
		loadCount++;
		reset();
		if(listener != null)
			listener.onLoadData();
	}
	
	public void loadDataMore(){
		loadCount++;
		loader.setStatus(LoaderView.Status.LOADING);
		loader.loadingView.setVisibility(state == 1 ? View.INVISIBLE : View.VISIBLE);
		loadDataBefore();
		final int loadId = loadCount;
		new Thread(){
			public void run() {
				List<Object> data = null;
				final OObject<Exception> exObject = new OObject<Exception>();
				final OObject<Object> extraObject = new OObject<Object>();
				try{
					// A null return is not turned into an exception here. loadDataAfter treats
					// null data as a failure whether or not an exception was recorded.
					data = loadDataing(extraObject);
				}catch(Exception e){
					exObject.set(e);
					e.printStackTrace();
				}
				
				final List<Object> finalData = data;
				
				post(new Runnable() {

					@Override
					public void run() {
						// a newer load has started since this one; drop the stale result
						if(loadId != loadCount)
							return;
						
						loadDataAfter(finalData, exObject.get(), extraObject);
					}
				});
			};
		}.start();
	}

	protected void loadDataBefore(){
	}
	
	protected void loadDataAfter(List<Object> data, Exception e, OObject<Object> extraObject){
		// Ends the refresh indicator before any branch runs, so it stops on success, on an empty
		// page and on failure alike.
		onRefreshComplete();
		if(data == null){
			String errorMessage = UITools.getLocaleTextResource(R.string.load_failed_please_click_retry);
			// Only a CustomException's own message is shown; any other exception gets the
			// localized retry text.
			if(e instanceof CustomException){
				errorMessage = e.getMessage();
			}
			loader.setStatus(LoaderView.Status.RELOAD, errorMessage);
		}else if(data.size() == 0){
			// If the page is empty and only the loader is in the list, there is no data at all, so
			// the loader stays and shows EMPTY. Otherwise the list has simply ended, and the
			// loader row is removed.
			if(dataList.size() == 0 || (dataList.size() == 1 && dataList.get(0).equals(loader))){
				loader.setStatus(LoaderView.Status.EMPTY);
			}else{
				loader.setStatus(LoaderView.Status.END);
				dataList.remove(loader);
				adapter.notifyDataSetChanged();
			}
		}else{
			loader.logoView.setVisibility(View.GONE);
			// A short page is the last one. With pageSize 10 and 4 rows, the loader is removed and
			// set to END, and the rows are then appended at the very end because the loader is
			// gone.
			if(data.size() < pageSize){
				if(dataList.contains(loader))
					dataList.remove(loader);
				loader.setStatus(LoaderView.Status.END);
			}else
				loader.setStatus(LoaderView.Status.NORMAL);
			
			if(dataList.contains(loader)){
				dataList.addAll(dataList.size() - 1, data);
			}else
				dataList.addAll(data);
			
			adapter.notifyDataSetChanged();
		}
		
		if(listener != null)
			listener.onLoadDataAfter(data);
	}
	
	public ArrayList<Object> getDataList() {
		return dataList;
	}
	
	public BaseAdapter getAdapter() {
		return adapter;
	}
	
	public LoaderView.Status getStatus(){
    	return loader.getStatus();
    }
	
	public void setOnPageRefreshListListener(OnPageRefreshListListener listener) {
		this.listener = listener;
	}

	protected abstract List<Object> loadDataing(OObject<Object> extraObject) throws Exception;
	
	public static interface OnPageRefreshListListener{
		public void onLoadData();
		public void onLoadDataAfter(List<Object> data);
	}
	
	public class BaseAdapter extends BGAdapter {	
		protected int getPaddingLeftDip(){
			return 8;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			Object object = dataList.get(position);
			// The row type is chosen by identity: headView is type 2, the loader is type 1 and
			// anything else is type 0, which matches the view type count of 3.
			if(object == headView){
				return 2;
			}else if(object == loader){
				return 1;
			}else
				return 0;
		}
		
		@Override
		public View getView2(int position, View convertView, ViewGroup parent) {
			switch(getItemViewType(position)){
			case 0:
				return null;
			case 1:
				// Rendering the loader while it is NORMAL triggers the next page. loadDataMore
				// switches it to LOADING first, so later renders do not repeat the request.
				if(loader.getStatus() == LoaderView.Status.NORMAL)
					loadDataMore();
				return loader;
			case 2:
				return headView;
			default:
				return null;
			}
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}
	}
}
