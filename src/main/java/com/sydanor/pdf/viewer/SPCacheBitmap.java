/*
 * Pairs a cached Bitmap with the integer Rect it covers and the index of its page. The edge
 * getters read straight from the stored Rect reference, so they reflect any later change to that
 * object and throw NullPointerException if it is null.
 */
package com.sydanor.pdf.viewer;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * @classed 缓存的Bitmap
 * @describe 缓存的Bitmap
 */
public class SPCacheBitmap {
	
	private Bitmap mBitmap;
	
	private Rect mRect;
	
	private int mPageIndex;
	
	public SPCacheBitmap(Rect rect, Bitmap bitmap, int pageIndex) {
		this.mRect = rect;
		this.mBitmap = bitmap;
		this.mPageIndex = pageIndex;
	}
	
	public int getLeft() {
		return mRect.left;
	}
	
	public int getTop() {
		return mRect.top;
	}
	
	public int getRight() {
		return mRect.right;
	}
	
	public int getBottom() {
		return mRect.bottom;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	public Rect getRect() {
		return mRect;
	}
	public void setRect(Rect mRect) {
		this.mRect = mRect;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public void setPageIndex(int mPageIndex) {
		this.mPageIndex = mPageIndex;
	}


}
