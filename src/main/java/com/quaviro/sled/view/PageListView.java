/*
 * Drives a paged, endlessly scrolling list in which one loader view sits as the last row of
 * dataList and pulls in the next page when the adapter renders it. loadData resets the list and
 * notifies the listener. loadDataMore fetches a page through the subclass's loadDataing on a
 * background thread and posts the result to the UI thread. There, loadDataAfter or
 * loadDataAfterFail updates the rows and the loader's status. loadCount is a generation number
 * shared by both entry points, so only the newest request's result is applied. An adapter must be
 * set before reset or any load, because both call notifyDataSetChanged on it.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public abstract class PageListView extends ListView {
	protected BaseAdapter adapter;
	protected ArrayList<Object> dataList;
	protected OnPageRefreshListListener listener;
	protected LogoLoaderView loader;
	
    public PageListView(Context context) {
        super(context);
        initialize();
    }
    
    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    protected void initialize(){}
    
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast requires the adapter to be this class's inner BaseAdapter; any other
		// ListAdapter throws ClassCastException here.
		this.adapter = (BaseAdapter)adapter;
	}
	
	public void reset(){		
		dataList = new ArrayList<Object>();
		// A new loader is created on every reset, so the click handler and the identity checks in
		// the adapter always refer to the current one.
		loader = generateLoader();
		loader.setOnClickListener(new View.OnClickListener() {    		
    		@Override
    		public void onClick(View v) {
    			// Tapping the loader retries only after a failed load has put it in RELOAD; in
    			// every other state a tap does nothing.
    			if(loader.getStatus() == LoaderView.Status.RELOAD)
    				loadDataMore();
    		}
    	});		
		dataList.add(loader);
		adapter.notifyDataSetChanged();
	}
	
	protected void onRefresh(boolean isManual){
		loadData();
	}
	
	protected LogoLoaderView generateLoader(){
    	LogoLoaderView loader = new LogoLoaderView(getContext());
    	loader.loadingView.setVisibility(View.INVISIBLE);
    	loader.logoView.setVisibility(View.GONE);
    	return loader;
    }

	protected int loadCount = 0;
	public void loadData(){
		// Bumping the counter invalidates any load still running, so its posted result is dropped
		// when it arrives.
		loadCount++;
		reset();
		if(listener != null)
			listener.onLoadData();
	}
	
	public void loadDataMore(){
		loadCount++;
		loader.setStatus(LoaderView.Status.LOADING);
		loadDataBefore();
		// Captured after the increment so that the UI-thread callback can compare it with
		// loadCount.
		final int loadId = loadCount;
		new Thread(){
			Exception ex = null;
			
			public void run() {
				List<Object> data = null;
				final OObject<Boolean> isEndObject = new OObject<Boolean>(false);
				final OObject<Object> extraObject = new OObject<Object>();
				try{
					data = loadDataing(isEndObject, extraObject);
					// A null result is turned into an exception so that it takes the failure path
					// instead of reaching addAll.
					if(data == null)
						throw new Exception("data is null!");
				}catch(Exception e){
					ex = e;
					e.printStackTrace();
				}
				
				final List<Object> finalData = data;
				
				post(new Runnable() {
					
					@Override
					public void run() {
						// a newer load has started since this one; drop the stale result
						if(loadId != loadCount)
							return;
						
						if(ex == null)
							loadDataAfter(finalData, isEndObject.get(), extraObject);
						else
							loadDataAfterFail(ex);
					}
				});
			};
		}.start();
	}

	protected void loadDataBefore(){
	}
	
	protected void loadDataAfter(List<Object> data, boolean isEnd, OObject<Object> extraObject){
		if(dataList.contains(loader)){
			// Inserts the new page just before the trailing loader, e.g. [a, b, loader] plus [c,
			// d] gives [a, b, c, d, loader].
			dataList.addAll(dataList.size() - 1, data);
		}else
			dataList.addAll(data);
		
		if(isEnd){
			// If only the loader is left after the final page, the list has no rows at all. In
			// that case the loader stays visible and shows EMPTY instead of being removed.
			if(dataList.size() == 0 || (dataList.size() == 1 && dataList.get(0).equals(loader))){
				loader.setStatus(LoaderView.Status.EMPTY);
			}else{
				loader.setStatus(LoaderView.Status.END);
				dataList.remove(loader);
				adapter.notifyDataSetChanged();
			}
		}else{
			loader.setStatus(LoaderView.Status.NORMAL);
			adapter.notifyDataSetChanged();
		}
		if(listener != null)
			listener.onLoadDataAfter(data);
	}

	protected void loadDataAfterFail(Exception e){
		loader.setStatus(LoaderView.Status.RELOAD, CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.load_failed_please_click_retry)));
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

	protected abstract List<Object> loadDataing(OObject<Boolean> isEnd, OObject<Object> extraObject) throws Exception;
	
	public static interface OnPageRefreshListListener{
		public void onLoadData();
		public void onLoadDataAfter(List<Object> data);
	}
	
	public class BaseAdapter extends BGAdapter {	
		protected int getPaddingLeftDip(){
			return 63;
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			Object object = dataList.get(position);
			if(object == loader){
				return 0;
			}else
				return -1;
		}
		
		@Override
		public View getView2(int position, View convertView, ViewGroup parent) {
			switch(getItemViewType(position)){
			case 0:
				// Rendering the loader row while it is NORMAL is what requests the next page.
				// loadDataMore switches it to LOADING at once, so later renders do not start more
				// loads.
				if(loader.getStatus() == LoaderView.Status.NORMAL)
					loadDataMore();
				return loader;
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
