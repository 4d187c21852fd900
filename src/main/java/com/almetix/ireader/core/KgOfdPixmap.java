/*
 * Wraps a native pixmap handle from a page render and exposes its size, depth and pixel data
 * through native calls. freePixmap releases it against the document handle but keeps pixHandle,
 * while destroy calls the native finalize and zeroes the handle.
 */
package com.almetix.ireader.core;

import java.nio.ByteBuffer;

public class KgOfdPixmap {

	private long pixHandle;


	public void destroy(){
		finalize(pixHandle);
		pixHandle = 0;
	}



	public KgOfdPixmap(long ofd_pixmap_handle){
		pixHandle = ofd_pixmap_handle;
	}

	public long getPixWidth(){
		return getWidth(pixHandle);
	}


	public long getPixHeight(){
		return getHeight(pixHandle);
	}


	public long getPixDepth(){
		return getDepth(pixHandle);
	}


	public ByteBuffer getPixByteData(){
		return getSamples(pixHandle);
	}

	public int[] getPixPixels(){
		return getPixels(pixHandle);
	}


	public void freePixmap(long docHandle) {
		long freeResult = free(docHandle, pixHandle);
		System.out.println("====pixmap free result: "+freeResult);
	}


	public long getPointer() {
		return pixHandle;
	}

	// 得宽度
	public native long getWidth(long handle);

	// 得高度
	public native long getHeight(long handle);

	// 得位数
	public native long getDepth(long handle);

	public native long free(long docHandle, long pixHandle);

	public native ByteBuffer getSamples(long handle);

	public native int[] getPixels(long pixHandle);

	/**
	 * This native overload takes a long, so it is not the Object.finalize the garbage collector
	 * calls; it runs only through destroy.
	 */
	protected native void finalize(long pixHandle);

}
