package com.sydanor.pdf.core;

/**
 * Wrapper over a native bookmark handle. The outline is walked with getChild for depth and getNext
 * for siblings.
 */
public final class SPBookmark {
    private static final String LOG_TAG = "SPBookmark";

    private long mNativeBookmarkHandle;

    public SPBookmark(long bookmark) {
        mNativeBookmarkHandle = bookmark;
    }

    public String getTitle() {
        return nativeBookmarkGetTitle(mNativeBookmarkHandle);
    }

    /**
     * A zero handle means no first child; null is returned instead of a wrapper.
     */
    public SPBookmark getChild() {
        long chd = nativeBookmarkGetChild(mNativeBookmarkHandle);
        if(chd != 0) {
            return new SPBookmark(chd);
        }
        return null;
    }

    /**
     * A zero handle means this is the last sibling.
     */
    public SPBookmark getNext() {
        long next = nativeBookmarkGetNext(mNativeBookmarkHandle);
        if(next != 0) {
            return new SPBookmark(next);
        }
        return null;
    }

    /**
     * Returns null when the bookmark has no destination (zero handle).
     */
    public SPDestination getDest() {
        long dest = nativeBookmarkGetDest(mNativeBookmarkHandle);
        if(dest != 0) {
            return new SPDestination(dest);
        }
        return null;
    }

    /**
     * @return the title of bookmark
     */
    public native String nativeBookmarkGetTitle(long bookmarkHandle);

    /**
     * @return the first child bookmark if any
     */
    public native long nativeBookmarkGetChild(long bookmarkHandle);

    /**
     * @return the next brother bookmark if any
     */
    public native long nativeBookmarkGetNext(long bookmarkHandle);

    /**
     * @return the destination corresponding to the bookmark if any.
     */
    public native long nativeBookmarkGetDest(long bookmarkHandle);
}
