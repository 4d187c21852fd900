/*
 * Loads paged data on background threads through an OnLoadThreadListener and turns each page into
 * a loader status. loadFirst bumps the noConcurrence version before loading; loadMore runs only
 * from NORMAL and reuses the current version. Each thread checks the version before loading and
 * again on the UI thread before applying a status, so results from superseded loads are discarded.
 * The view's context must be an Activity, because setState posts its work through runOnUiThread.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public class PageLoaderView extends LoaderView{
	public static final int DEFAULT_PAGE_SIZE = 25;
	
	/**
	 * Base listener: loadFirstData falls back to loadMoreData, and loadMoreData returns null,
	 * which the view treats as a failed load.
	 */
	public static class OnLoadThreadListener<T>{
		protected PageLoaderData<T> loadFirstData(){
			return loadMoreData();
		}
		
		protected PageLoaderData<T> loadMoreData(){
			return null;
		}
		
		protected void loadVerChanged(){
			
		}
		
		protected void onLoaded(Status status, PageLoaderData<T> pageLoaderData){
			
		}

		
	};
	
	protected OnLoadThreadListener onLoadThreadListener;
	protected int pageSize = DEFAULT_PAGE_SIZE;
	protected int noConcurrence = 0;

	public PageLoaderView(Context context) {
		super(context);
	}
	
	public PageLoaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PageLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public void loadFirst(){
		doNoConcurrence();
		
		final int curNoConcur = noConcurrence;
		
		setStatus(Status.LOADING);
		
		new Thread(){
			public void run() {
				super.run();
				
				if(curNoConcur != noConcurrence)
					return;
				
				if(onLoadThreadListener != null){
					PageLoaderData data = onLoadThreadListener.loadFirstData();
					setStateAfterLoadFirst(curNoConcur, data);
				}
			};
		}.start();
	}
	
	public void loadMore(){
		// Blocks overlapping page requests, and blocks loading after COMPLETE, EMPTY or RELOAD.
		if(getStatus() != Status.NORMAL)
			return;
		
		setStatus(Status.LOADING);
		final int curNoConcur = noConcurrence;
		new Thread(){
			public void run() {
				super.run();
				
				if(curNoConcur != noConcurrence)
					return;
				
				if(onLoadThreadListener != null){
					PageLoaderData data = onLoadThreadListener.loadMoreData();
					setStateAfterLoadMore(curNoConcur, data);
				}
			};
		}.start();
	}
	
	protected void doNoConcurrence(){
		noConcurrence++;
		if(onLoadThreadListener != null)
			onLoadThreadListener.loadVerChanged();
	}
	
	protected void setStateAfterLoadFirst(final int curNoConcur, final PageLoaderData data){
		// A first page of size zero means EMPTY. A null first page falls through to the next step
		// and becomes RELOAD.
		if(data != null && data.getSize() == 0){
			setState(curNoConcur, Status.EMPTY, data);
		}else{
			setStateAfterLoadMore(curNoConcur, data);
		}
	}
	
	protected void setStateAfterLoadMore(final int curNoConcur, final PageLoaderData data){
		Status newStatus = Status.NORMAL;
		
		if(data == null)
			newStatus = Status.RELOAD;
		else if(data.getSize() < pageSize)
			newStatus = Status.COMPLETE;
		
		setState(curNoConcur, newStatus, data);
	}
	
	protected void setState(final int curNoConcur, Status newStatus, final PageLoaderData data){
		final Status finalNewStatus = newStatus;
		
		((Activity)this.getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(curNoConcur != noConcurrence)
					return;
				
				// Runs on the UI thread only if no loadFirst has bumped the version since this
				// load began, so the listener sees each status exactly as it is applied.
				setStatus(finalNewStatus);
				if(onLoadThreadListener != null)
					onLoadThreadListener.onLoaded(finalNewStatus, data);
			}
		});
	}

	public void setOnLoadThreadListener(OnLoadThreadListener onLoadThreadListener) {
		this.onLoadThreadListener = onLoadThreadListener;
	}
}
