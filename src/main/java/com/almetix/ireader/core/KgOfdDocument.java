/*
 * Holds one native document handle and routes opening, rendering, saving, annotation, outline and
 * signing calls through it to a native library loaded when the class initialises. Page-taking
 * methods other than insertTextAnnot add 1 to a 0-based index, because native code counts pages
 * from 1. A render asks native code for a pixmap, copies its pixels into a Bitmap and then frees
 * the pixmap. isModified is set when an insertion or signing returns 0, and only a successful
 * saveDocument clears it. Closing, by a caller or by finalize, zeroes the handle, so the methods
 * that check the handle then return -1, 0 or null.
 */
package com.almetix.ireader.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.sydanor.pdf.core.SPJNIInitializer;

import java.nio.ByteBuffer;

public class KgOfdDocument {

	private float pageWidth;
	private float pageHeight;
	private long documentHandle;
	private String mFileName;
	private boolean isModified = false ;
	private static long krc;
	private static final String TAG = "KgOfdDocument";

	/**
	 * True only while drawPageByRect runs; drawPage never sets it, and isRendering reads it
	 * without taking the lock.
	 */
	private boolean mIsRendering = false;

	static {
		// Runs once when the class loads, so the native methods are bound before any instance
		// calls them.
		SPJNIInitializer.loadOFDSo();
	}

	/**
	 * Releases the native document when the object is collected and the caller never closed it;
	 * closeDocument skips the native call when the handle is already 0.
	 */
	@Override
	protected void finalize() throws Throwable {
		closeDocument();
		super.finalize();
	}



	/**
	 * Returns 0 on success and -1 when native open gives a 0 handle; mFileName changes only on
	 * success.
	 */
	public long open(String filename, String fontPath) {
		long result = 0;
		documentHandle = openFile(filename, fontPath);
		System.out.println("====ofd open documentHandle:" + documentHandle);
		if (documentHandle == 0) {
			result = -1;
		} else {
			mFileName = filename;
		}
		return result;
	}

	/**
	 * Returns true only when native close reports 0; with no document open, closeresult stays -1
	 * and the result is false. Being synchronized, it cannot run while a draw method holds the
	 * lock.
	 */
	public synchronized boolean closeDocument() {
		boolean result = false;
		Log.d(TAG, "closeDocument(): called.");
		long closeresult = -1;
		if(documentHandle!=0){
			closeresult = close(documentHandle);
			System.out.println("====ofd close result: " + closeresult);
			// Zeroing the handle here stops a second call, including the one from finalize, from
			// closing the same native document again.
			documentHandle = 0;
			mFileName = null;

		}
		if (closeresult == 0) {
			result = true;
		}
		return result;
	}

	public boolean isRendering() {
		return mIsRendering;
	}

	public String getFileName() {
		return mFileName;
	}

	public float[] getPageBounds(int pagenum){
		return getPageRect(documentHandle, pagenum+1);
	}


	/**
	 * Renders the region rect, sent as left, top, right, bottom, at the given dpi; returns null
	 * when the pixmap holds no pixel data.
	 */
	public synchronized Bitmap drawPageByRect(int pagenum, Rect rect, float dpi) {
		Log.d(TAG, "====ofd drawPageByRect(): called.");
		Bitmap bitmap = null;
		int[] ints = {rect.left, rect.top, rect.right, rect.bottom};
		mIsRendering = true;
		// Rotation is passed as 0 here, so any rotation set earlier through setDpi is replaced for
		// this draw.
		setShowParam(documentHandle, dpi, 0);
		long result = showPageByRect(documentHandle, pagenum + 1, ints);
		System.out.println("====ofd pixmap handle: " + result);
		KgOfdPixmap kPixmap = new KgOfdPixmap(result);
		int width = (int) kPixmap.getPixWidth();
		int height = (int) kPixmap.getPixHeight();
		System.out.println("====ofd kPixmap.getWidth = " + width
				+ " , kPixmap.getHeight = " + height);
		ByteBuffer byte_data = kPixmap.getPixByteData();
		// An empty buffer means nothing was rendered; the method then returns null but still frees
		// the pixmap below.
		if(byte_data.capacity()!=0){
			// ARGB_4444 takes 2 bytes per pixel, so the buffer must hold width*height*2 bytes; for
			// example, 100 by 50 needs 10000 bytes, or copyPixelsFromBuffer throws.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			bitmap.copyPixelsFromBuffer(byte_data);
		}
		// copyPixelsFromBuffer copies into the Bitmap's own memory, so the native pixmap can be
		// freed once the copy is made.
		kPixmap.freePixmap(documentHandle);
		mIsRendering = false;
		return bitmap;
	}

	/**
	 * Returns the native save result, or -1 with no document; only a result of 0 clears
	 * isModified.
	 */
	public int saveDocument() {
		Log.d(TAG, "saveDocument(): called.");
		if (documentHandle != 0){
			int savereslut = (int) saveFile(documentHandle);
			if(savereslut == 0){
				isModified = false;
			}
			return savereslut;
		}else
			return -1;
	}

	/**
	 * Writes to dstfile and leaves isModified as it is, whatever the result.
	 */
	public int saveAsDocument(String dstfile) {
		Log.d(TAG, "saveAsDocument(): called.");
		if (documentHandle != 0)
			return (int) saveAsFile(documentHandle, dstfile);
		else
			return -1;
	}

	public long getDocumentHandle() {
		return documentHandle;
	}

	/**
	 * Returns 0 when no document is open.
	 */
	public int countPages() {
		Log.d(TAG, "countPages(): called.");
		long pageCount = 0;
		if (documentHandle != 0)
			pageCount = getPageCount(documentHandle);

		return (int) pageCount;
	}

	/**
	 * Unlike drawPageByRect, this reads the page count first, does not check the handle and does
	 * not set mIsRendering; page_W, page_H and forW go to native code unchanged.
	 */
	public synchronized Bitmap drawPage(int pagenum, int page_W, int page_H,
			int forW) {
		Log.d(TAG, "drawPage(): called.");

		long pageCount = getPageCount(documentHandle);
		// The bound check compares a 0-based index with the count, so an index equal to the count
		// is rejected.
		if (pagenum >= pageCount)
			return null;
		long pixmapHandle = showPage(documentHandle, pagenum + 1, page_W,
				page_H, forW);
		KgOfdPixmap kPixmap = new KgOfdPixmap(pixmapHandle);
		// Width, height and samples are read through the native calls with the pixmap handle, not
		// through the wrapper getters; both reach the same handle.
		int width = (int) kPixmap.getWidth(pixmapHandle);
		int height = (int) kPixmap.getHeight(pixmapHandle);
		ByteBuffer byte_data = kPixmap.getSamples(pixmapHandle);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		bitmap.copyPixelsFromBuffer(byte_data);
		kPixmap.freePixmap(documentHandle);

		return bitmap;
	}

	public long insertImage(int pagenum, byte[] data, int W, int H, int alpha,
			float scale, float rotate, int x, int y, String author) {
		long insertpic = insertPicture(documentHandle, pagenum + 1, data, W, H,	alpha, scale, rotate, x, y, author);
		if(insertpic == 0){
			isModified = true ;
		}
		return  insertpic;
	}

	/**
	 * pageno goes to native code unchanged, while the other page-taking methods here add 1;
	 * returns -1 with no document and marks the document modified on 0.
	 */
	public long insertTextAnnot(int pageno, int x1, int y1, int x2, int y2,
								   String text, String font_name, int font_size, int is_bold,
								   int is_italic, String color, String annotation_id) {
		long insertResult;
		if (documentHandle != 0){
			insertResult = insertText(documentHandle, pageno, x1, y1, x2, y2,
					text, font_name, font_size,  is_bold,
					is_italic, color, annotation_id);
			if(insertResult == 0){
				isModified = true ;
			}
		} else {
			insertResult = -1;
		}
		return insertResult;
	}

	/**
	 * Returns null when no document is open or it has no outline; the root node keeps the document
	 * handle for its page lookups.
	 */
	public KgOfdOutline getRootOutline() {
		KgOfdOutline outline = null;
		if (documentHandle != 0) {
			long outline_handle = getOutline(documentHandle);
			if(outline_handle != 0){
				outline = new KgOfdOutline(outline_handle,documentHandle);
			}

		}
		return outline;
	}

	/**
	 * Returns null when no annotation lies at (x, y) on the 1-based page; type and subtype are
	 * read only to be logged.
	 */
	public KgOfdAnnotation annotationFromPoint(int pageno, int x, int y) {
		long result = queryPageAnnotation(documentHandle, pageno + 1, x, y);
		if (result != 0) {
			KgOfdAnnotation annotation = new KgOfdAnnotation(result);
			String annot_type = annotation.getAnnotType(documentHandle);
			String annot_sub_type = annotation.getAnnotSubType(documentHandle);
			System.out.println("====ofd annot type:" + annot_type);
			System.out.println("====ofd annot sub type: " + annot_sub_type);
			return annotation;
		}
		return null;
	}

    /**
     * The same hit test for signatures, returning null when none is found.
     */
    public KgOfdSignature signatureFromPoint(int pageno, int x, int y) {
        long result = queryPageSignature(documentHandle, pageno + 1, x, y);
        if (result != 0) {
            return new KgOfdSignature(result);
        }
        return null;
    }

    /**
     * Sets the dpi and rotation for later renders; drawPageByRect overwrites them with its own dpi
     * and rotation 0.
     */
    public long setDpi(float dpi, float rotation) {
        long result = setShowParam(documentHandle, dpi, rotation);

        return result;
    }

    /**
     * pageno is converted to 1-based; a result of 0 marks the document modified.
     */
    public long docSign(byte[] signData, int x, int y, int pageno) {
        long result = simpleSign(documentHandle, signData, x, y, pageno + 1);
        System.out.println("ofd doc sign ret: " + result);
		if(result == 0){
			isModified = true;
		}
        return result;
    }


	public boolean isModified(){
		return isModified;
	}

	public void setModified(boolean modified){
		isModified = modified;
	}

	/**
	 * Returns native annotation handles as given, each of which can be wrapped in KgOfdAnnotation.
	 */
	public long[] getAnnotationList(){

		return getAnnotList(documentHandle);

	}


	private native long close(long documentHandle);

	private native int getPageCount(long documentHandle);

	private native long openFile(String filename, String fontPath);

	public native float[] getPageRect(long documentHandle, int num);

    public native long[] getAnnotList(long documentHandle);

	public native long[] getFontList(long documentHandle);

	public native long showPageByRect(long documentHandle, int pagenum, int[] drawRect);

	public native long saveFile(long documentHandle);

	public native long saveAsFile(long documentHandle, String filename);

	public native long showPage(long documentHandle, int pagenum, int page_W,
								int page_H, int forW);


	public native long insertPicture(long documentHandle, int pageno, byte[] pic_data,
								int sign_W, int sign_H, int alpha, float scale, float rotate,
								int x, int y, String author);

	public native long insertText(long documentHandle, int pageno, int x1, int y1,
								int x2, int y2, String text, String font_name, int font_size,
								int is_bold, int is_italic, String color, String annotation_id);

	public native long getOutline(long documentHandle);

    public native long queryPageAnnotation(long documentHandle, int pageno, int x, int y);

    public native long queryPageSignature(long documentHandle, int pageno, int x, int y);

    public native long setShowParam(long documentHandle, float dpi, float rotation);

    public native long setFontPath(String path);

    public native long simpleSign(long documentHandle, byte[] signData, int x, int y, int pageno);

    public native long deleteAllAnnot(long documentHandle);
}
