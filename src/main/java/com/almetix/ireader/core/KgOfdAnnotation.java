/*
 * Wraps a native annotation handle found on an open document and reads or removes that annotation
 * through native calls. Each call passes the caller's document handle first and the stored
 * annotation handle second. After deleteAnnot the stored handle is zeroed, so any getter called
 * later passes 0 to native code.
 */
package com.almetix.ireader.core;

public class KgOfdAnnotation {

	private long mNativeAnnot;

	public KgOfdAnnotation(long native_annot) {
		mNativeAnnot = native_annot;
	}

	/**
	 * The title is read from the native creator field.
	 */
	public String getTitle(long documentHandle) {
		return getCreator(documentHandle, mNativeAnnot);
	}

	/**
	 * Reports the native last-modification date as the creation date.
	 */
	public String getCreationDate(long documentHandle) {
		return getLastModDate(documentHandle, mNativeAnnot);
	}

	public long getPicData(long documentHandle) {
		return getPictureData(documentHandle, mNativeAnnot);
	}

	public long deleteAnnot(long documentHandle) {
		long result = delete(documentHandle, mNativeAnnot);
		System.out.println("====annot delete result: " + result);
		// Zeroed after deletion so the deleted native annotation is not passed again.
		mNativeAnnot = 0;
		return result;

	}

	public int[] getAnnotRect(long documentHandle) {
		return getRect(documentHandle, mNativeAnnot);
	}

	public int getPageIndex(long documentHandle) {
		// Native page numbers start at 1, so subtracting 1 gives the 0-based index used by
		// KgOfdDocument; for example, native page 3 gives index 2.
		return (int) (getPageno(documentHandle, mNativeAnnot) - 1);
	}

	public String getAnnotType(long documentHandle) {
		return getType(documentHandle, mNativeAnnot);
	}

	public String getAnnotSubType(long documentHandle) {
		return getSubType(documentHandle, mNativeAnnot);
	}


	public native String getCreator(long documentHandle, long nativeAnnot);

	public native String getLastModDate(long documentHandle, long nativeAnnot);

	public native long getPictureData(long documentHandle, long nativeAnnot);

	public native long delete(long documentHandle, long nativeAnnot);

	public native int[] getRect(long documentHandle, long nativeAnnot);

	public native long getPageno(long documentHandle, long nativeAnnot);

	public native String getType(long documentHandle, long nativeAnnot);

    public native String getSubType(long documentHandle, long nativeAnnot);


}
