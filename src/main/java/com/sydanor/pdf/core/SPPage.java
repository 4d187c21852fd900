/*
 * Wraps one page of a natively held PDF document and forwards page work to native code through
 * long handles. A page starts unloaded with only the document handle and index; most methods call
 * load() first, which fetches the native page handle once and reuses it after that. Bounds,
 * rotation, annotations, coordinate transforms, form fields, text search and page identity all go
 * through this handle. Search needs the page text to be loaded first. free() releases the text and
 * then the page, and sets the handle back to zero so load() can fetch it again.
 */
package com.sydanor.pdf.core;

import com.sydanor.pdf.core.kgsignature.cosobject.PdfObject;

import java.util.ArrayList;

public final class SPPage {
	private static final String LOG_TAG = "SPPage";
	/**
	 * Zero means the page is not loaded, or the last load failed. Methods either check this value
	 * or pass it straight to native code.
	 */
	private long mNativePage;
	private long mNativeDoc;
	/**
	 * These two are passed to nativePageFreeText, and freeText() resets both to zero afterwards.
	 */
	private long mPageText;
	private long mPageSheet;
	private long mPageIndex;

	/*
	 * Construct SPPage;
	 */
	public SPPage(long nativeDoc, long index) {
		mNativeDoc = nativeDoc;
		mPageIndex = index;
		mNativePage = 0;
	}

	public long getDocumentHandle() {
		return mNativeDoc;
	}

	/*
	 * Native Page Handle
	 */
	public long getPageHandle() {
		return mNativePage;
	}

	/**
	 * The long index is narrowed to int, so the int range of page indexes is the usable range.
	 */
	public int getIndex() { // page index;
		return (int) mPageIndex;
	}

	public boolean isValid() {
		return mNativePage != 0;
	}

	/*
	 * Load Page from page index;
	 */
	public boolean load() {
		// The guard lets load() be called many times without reloading. A failed load leaves zero
		// here, so the next call tries again.
		if (mNativePage == 0) {
			mNativePage = nativePageLoad(mNativeDoc, mPageIndex);
		}

		return mNativePage != 0;
	}

	/*
	 * Release Page
	 */
	public boolean free() {
		// The result starts at -1 so that freeing a page that was never loaded returns false. The
		// method returns true only when the native free reports 0.
		long ret = -1;

		if (mNativePage != 0) {
			// The text is freed before the page because nativePageFreeText still takes the page
			// handle.
			this.freeText();

			ret = nativePageFree(mNativePage);
			mNativePage = 0;
		}

		return ret == 0;
	}

	/*
	 * Get page bounding box;
	 */
	public SPRect getBounds(SPBoxEnum box) {
		load();

		// If the page cannot be loaded, an empty SPRect comes back instead of null, so callers
		// always get an object.
		if (mNativePage == 0) {
			return new SPRect();
		}

		float[] bds = new float[4];
		// The box type is the enum's ordinal, so reordering the SPBoxEnum constants changes which
		// box the native side reads.
		long ret = nativePageBounds(mNativePage, box.ordinal(), bds);

		// A status of 0 means bds was filled, and its four values are passed in order to the
		// SPRect constructor. Any other status gives an empty SPRect.
		if (ret == 0) {
			return new SPRect(bds[0], bds[1], bds[2], bds[3]);
		} else {
			return new SPRect();
		}
	}

	/*
	 * Get page width;
	 */
	public float getWidth() {
		// Width and height both come from the media box. A page that fails to load gives the width
		// of a default SPRect.
		SPRect rc = getBounds(SPBoxEnum.MEDIA);

		return rc.width();
	}

	/*
	 * Get page height;
	 */
	public float getHeight() {
		SPRect rc = getBounds(SPBoxEnum.MEDIA);

		return rc.height();
	}

	/*
	 * Get page rotation;
	 */
	public long getRotation() {
		load();

		if (mNativePage != 0) {
			return nativePageRotation(mNativePage);
		} else {
			return 0;
		}
	}

	public long loadLinks() {
		load();

		if (mNativePage != 0) {
			return nativePageLoadLinks(mNativePage);
		} else {
			return 0;
		}
	}

	/*
	 * Load Page Annots;
	 */
	public SPAnnotation loadAnnotation() {
		load();

		long nativeAnnot = nativePageLoadAnnots(mNativePage);

		if (nativeAnnot != 0) {
			return new SPAnnotation(nativeAnnot, this);
		}
		return null;
	}

	public SPAnnotation addAnnotation(SPAnnotSubtype subtype)           {
		load();

		if (mNativePage != 0) {
			// The subtype is sent by ordinal, so the order of the SPAnnotSubtype constants must
			// stay as it is.
			long nativeAnnot = nativePageAddAnnotation(mNativePage, subtype.ordinal());

			if (nativeAnnot != 0) {
				return new SPAnnotation(nativeAnnot, this);
			}
		}

		return null;
	}

	/*
	 * Transform Page coordinate to user coordinate;
	 */
	public long transformPageToUser(float[] rect) {
		load();

		// The flag 1 selects page-to-user and 0 selects user-to-page. The point and device
		// variants below use the same convention, and the native status is returned unchanged.
		return nativePageTransformUser(mNativePage, 1, rect);
	}

	/*
	 * Transform User coordinate to page coordinate
	 */
	public long transformUserToPage(float[] rect) {
		load();

		return nativePageTransformUser(mNativePage, 0, rect);
	}

	public long transformPointPageToUser(float[] point) {
		load();
		return nativePageTransformUserPt(mNativePage, 1, point);
	}

	public long transformPointUserToPage(float[] point) {
		load();
		return nativePageTransformUserPt(mNativePage, 0, point);
	}

	public long transformPageToDev(float zoom, long rotate, float[] point) {
		load();
		// zoom and rotate are passed through as given; the rotation is not read from the page
		// here.
		return nativePageTransformDevPt(mNativePage, zoom, rotate, 1, point);
	}

	public long transformDevToPage(float zoom, long rotate, float[] point) {
		load();
		return nativePageTransformDevPt(mNativePage, zoom, rotate, 0, point);
	}

	/*
	 * Get annotation at points;
	 */
	public SPAnnotation annotationFromPoint(float x, float y) {
		load();

		// A nonzero result is the handle of an annotation under the point. Each hit is wrapped in
		// a new SPAnnotation, so two lookups of the same annotation give different Java objects.
		long annot = nativePageIsOverlapAnnot(mNativePage, x, y);
		if (annot != 0) {
			return new SPAnnotation(annot, this);
		}

		return null;
	}

	public SPAnnotation stampAnnotationFromPoint(float x, float y) {
		load();

		long annot = nativePageIsOverlapStampAnnot(mNativePage, x, y);
		if (annot != 0) {
			return new SPAnnotation(annot, this);
		}

		return null;
	}

	/*
	 * Add form field to page;
	 */
	public SPAnnotation addField(SPField field) {
		load();

		long annot = nativePageAddField(mNativePage, field.getHandle());
		if (annot != 0) {
			return new SPAnnotation(annot, this);
		} else {
			return null;
		}
	}

	/*
	 * Load Page Text;
	 */
	public void loadText() {
		load();

		// The native text load is skipped once mPageText is nonzero. The value nativePageLoadText
		// returns is not stored here.
		if (mPageText != 0) {
			return;
		}

		nativePageLoadText(mNativePage);
	}

	/*
	 * Free Page Text
	 */
	public void freeText() {
		// Does nothing while mPageText is zero, so calling it many times, or before any text load,
		// has no effect.
		if (mPageText == 0) {
			return;
		}

		nativePageFreeText(mNativePage, mPageText, mPageSheet);
		mPageText = 0;
		mPageSheet = 0;
	}

	/*
	 * Search Text
	 */
	public boolean searchFirst(String keyword, boolean matchCase, boolean wholeword) {
		load();
		loadText();

		// The search is started with the document handle and the page text, and returns true only
		// for status 0.
		return nativePageSearchFirst(mNativeDoc, mPageText, keyword, matchCase, wholeword) == 0;
	}

	public boolean searchNext() {
		// Takes only the document handle and loads neither the page nor its text, so it relies on
		// an earlier searchFirst.
		return nativePageSearchNext(mNativeDoc) == 0;
	}

	public SPRect searchResultRect() {
		float[] rect = new float[4];
		// Returns null on failure, unlike getBounds, which returns an empty rectangle.
		if (nativePageSearchResultRect(mNativeDoc, mNativePage, mPageText,
				rect) == 0) {
			return new SPRect(rect[0], rect[1], rect[2], rect[3]);
		} else {
			return null;
		}
	}

	public String getPageId() {
		// These accessors do not call load(), so the page should already be loaded; otherwise a
		// zero handle is passed to native code.
		return nativePageId(mNativePage);
	}

	public String getPageObjectNum() {
		return nativePageObjNum(mNativePage);
	}

	public void setPageId(String pdfInfo) {
		nativePageSetId(mNativeDoc, mNativePage, pdfInfo);
	}

	public PdfObject getPageObjectContents() {
		return nativePageGetObjectContents(mNativePage);
	}

	public ArrayList<PdfObject> getResObjectContents() {
		return nativePageGetResObjectContents(mNativePage);
	}

	public native long nativePageLoad(long nativeDoc, long index);

	public native long nativePageFree(long nativePage);

	public native long nativePageLoadAnnots(long nativePage);

	public native long nativePageAddAnnotation(long nativePage, long annotSubtype);

	public native long nativePageLoadLinks(long nativePage);

	public native long nativePageBounds(long nativePage, long boxtype, float[] rc);

	public native long nativePageRotation(long nativePage);

	public native long nativePageTransformUser(long nativePage, int s2u, float[] rect);

	public native long nativePageTransformUserPt(long nativePage, int s2u, float[] pt);

	public native long nativePageTransformDevPt(long nativePage, float fScale, long rotate, int s2u, float[] pt);

	public native long nativePageIsOverlapAnnot(long nativePage, float x, float y);

	public native long nativePageIsOverlapStampAnnot(long nativePage, float x, float y);

	public native long nativePageAddField(long nativePage, long field);

	public native long nativePageLoadText(long nativePage);

	public native long nativePageFreeText(long nativePage, long pageText, long pageSheet);

	public native long nativePageSearchFirst(long nativeDoc, long pageText, String keyword, boolean matchCase, boolean wholeWord);

	public native long nativePageSearchNext(long nativeDoc);

	public native long nativePageSearchResultRect(long nativeDoc, long nativePage, long pageText, float[] rc);

	public native String nativePageId(long nativePage);

	public native String nativePageObjNum(long nativePage);

	public native long nativePageSetId(long nativeDoc, long nativePage, String pdfInfo);

	public native PdfObject nativePageGetObjectContents(long nativePage);

	public native ArrayList<PdfObject> nativePageGetResObjectContents(long nativePage);
}
