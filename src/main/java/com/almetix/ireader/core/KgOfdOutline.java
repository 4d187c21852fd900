/*
 * Walks a document outline as a tree of native node handles. getNext and getChild wrap the handle
 * that native next or down returns, and a 0 result gives null, which ends the walk. Each node
 * keeps the document handle so that page and position lookups can resolve against it. With a 0
 * node handle every getter returns null or 0.
 */
package com.almetix.ireader.core;

public class KgOfdOutline {

	private long mOutlineHandle;
	private long mDocHandle;


	public KgOfdOutline(long outline_handle,long doc_handle){
		mOutlineHandle = outline_handle;
		mDocHandle = doc_handle;
	}

	public KgOfdOutline getNext(){
		KgOfdOutline next = null;
		if(mOutlineHandle!=0){
			long result = next(mOutlineHandle);
			if(result!=0){
				next = new KgOfdOutline(result,mDocHandle);
			}
		}
		return next;
	}

	public KgOfdOutline getChild(){
		KgOfdOutline next = null;
		if(mOutlineHandle!=0){
			long result = down(mOutlineHandle);
			if(result!=0){
				next = new KgOfdOutline(result,mDocHandle);
			}
		}
		return next;
	}

	public String getOutlineTitle(){
		String title = null;
		if(mOutlineHandle!=0){
			title = getTitle(mOutlineHandle);
		}
		return title;
	}

	public int getPageIndex(){
		int pageIndex = 0;
		if(mOutlineHandle!=0){
			// Native page numbers start at 1, so 5 gives index 4; with a 0 node handle the method
			// returns 0, the same value as the first page.
			pageIndex = (int) getPageno(mDocHandle,mOutlineHandle)-1;
		}
		return pageIndex;
	}
	/**
	 * 获取目录对应页面的坐标位置
	 */
	public int[] getPosition(){
		int[] position=null;
		if(mOutlineHandle!=0){
			position = getPos(mDocHandle,mOutlineHandle);
		}
		return position;
	}



	public native String getTitle(long outline_handle);

	public native long next(long outline_handle);

	public native long down(long outline_handle);

	public native long getPageno(long doc_handle,long outline_handle);
	public native int[] getPos(long doc_handle, long outline_handle);

}
