/*
 * Keeps up to 8 SPCacheBitmap entries in a fixed array, ordered from least to most recently pushed
 * and matched by reference identity. pushToCache appends a new entry, moves an existing one to the
 * tail, or, when the array is full, shifts everything left so that the entry at index 0 is
 * dropped.
 */
package com.sydanor.pdf.viewer;

public class SPCacheBitmapTool {

	private final static int N = 8;
	private int mCacheSize;
	private final SPCacheBitmap[] mBitmapCacheArray = new SPCacheBitmap[N];
	
	private boolean cacheIsOutOfBoundary() {
		if (mCacheSize < N)
			return false;
		return true;
	}
	
	private int indexOfElement(SPCacheBitmap bitmap) {
		for (int i = 0; i < N; i++) {
			if (bitmap == mBitmapCacheArray[i])
				return i;
		}
		return -1;
	}
	
	public SPCacheBitmap pushToCache(SPCacheBitmap bitmap) {
		int resultIndex = -1;
		
		if (!cacheIsOutOfBoundary()) {
			int index = indexOfElement(bitmap);
			if (-1 == index) {
				mBitmapCacheArray[mCacheSize] = bitmap;
				mCacheSize ++;
			}
			else {  // 如果bitmap已经存在，并且没有存满，将其移到尾部
				for (int i = index; i < mCacheSize - 1; i ++)
					mBitmapCacheArray[i] = mBitmapCacheArray[i+1];
				mBitmapCacheArray[mCacheSize-1] = bitmap; // mCacheSize 不变
				resultIndex = index;
			}
		}
		else {
			// 如果不存在且存满了，将原来依次覆盖，将新的放尾部
			if (-1 == indexOfElement(bitmap)) {
				for (int i = 0; i < mCacheSize-1; i ++)
					mBitmapCacheArray[i] = mBitmapCacheArray[i+1];
				mBitmapCacheArray[mCacheSize-1] = bitmap;  // 必须用mCacheSize,因为这是向实际的mBitmapCacheArray中的存储
			}
			else { // 已经存在，将其移到尾部
				int index = indexOfElement(bitmap);
				resultIndex = index;
				for (int i = index; i < mCacheSize-1; i ++) {
					mBitmapCacheArray[i] = mBitmapCacheArray[i+1];
				}
				mBitmapCacheArray[mCacheSize-1] = bitmap;
			}
		}

		// For a re-pushed bitmap this returns whatever now sits at its old position: its former
		// successor, or the bitmap itself if it was already last. For a new bitmap it returns
		// null.
		if (-1 == resultIndex)
			return null;
		else
			return mBitmapCacheArray[resultIndex];
	}
	
	public SPCacheBitmap[] getCacheBitmap() {
		return mBitmapCacheArray;
	}

}
