/*
 * Owns one native document handle: open stores it, each later operation passes it to a native
 * call, and close releases it. SPPages and SPFields wrappers are built lazily from the handle and
 * cached. close drops both caches, and a successful blank-page insert drops the pages. close and
 * renderPageToBitmap are synchronized on the instance, and finalize calls close for documents that
 * were never closed. save, saveAs, isModified and refreshPage check for a zero handle, while the
 * other calls pass the handle as it is.
 */
package com.sydanor.pdf.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public final class SPDocument {
    private static final String LOG_TAG = "SPDocument";

    /**
     * Native handle, where 0 means no document; isValid() treats only positive values as open.
     */
    private long mNativeDoc;
    private long mOpenRet;
    private String mFileName;
    private SPPages mPages = null;
    private SPFields mFields = null;
    private long mPfxPwdRet = 1;
    private boolean mIsRendering = false;

    static {
        SPJNIInitializer.load();
    }

    public SPDocument() {
        super();
    }

    @Override
    protected void finalize() throws Throwable {
        // close() skips the native call when the handle is already 0, so an explicit close before
        // finalization causes no second release.
        this.close();
        super.finalize();
    }

    public String verifyCertPassword(String KeyFile, String KeyPwd) {
        return nativeDocumentVerifyPfxPwd(KeyFile, KeyPwd);
    }

    public String verifyCertByePassword(byte[] KeyFile, String KeyPwd) {
        return nativeDocumentVerifyPfxBytePwd(KeyFile, KeyPwd);
    }

    public long getVerifyResult() {
        return mPfxPwdRet;
    }

    /**
     * Stores the native handle and file name. The value returned is the E_OK set just above, so
     * whether the open worked shows in isValid(), not in this result.
     */
    public long open(final String fileName) {
        mOpenRet = SPConstant.E_OK;
        mNativeDoc = nativeDocumentOpen(fileName);
        mFileName = fileName;
        System.out.println("====pdf open documentHandle:" + mNativeDoc);
        return mOpenRet;
    }

    public long open(byte[] buffer) {
        mOpenRet = SPConstant.E_OK;
        // The byte variant leaves mFileName as it was, which is null after a close.
        mNativeDoc = nativeDocumentOpenByByte(buffer);
        return mOpenRet;
    }
    
    public long openWithFont(final String fileName, final String[] fontPaths) {
        mOpenRet = SPConstant.E_OK;
        mNativeDoc = nativeDocumentOpenWithFont(fileName, fontPaths);
        mFileName = fileName;
        return mOpenRet;
    }

    public synchronized boolean close() {
    	Log.d(LOG_TAG,  "close()");
        long ret = SPConstant.E_FAILED;
        // Pages are destroyed before the native document is closed, since they were built from its
        // handle; fields are only dropped from the cache.
        if (mNativeDoc != 0) {
            if (mPages != null) {
                mPages.destroy();
                mPages = null;
            }
            mFields = null;
            ret = nativeDocumentClose(mNativeDoc);
            System.out.println("====pdf close result: " + ret);
            // Zeroing the handle makes a second close, including the one from finalize, skip the
            // native call and return false.
            mNativeDoc = 0;
            mOpenRet = SPConstant.E_OK;
            mFileName = null;
        }
        
        return (ret == SPConstant.E_OK);
    }

    public boolean isRendering() {
        return this.mIsRendering;
    }

    /**
     * 获取文档的名称
     */
    public String getFileName() {
        return mFileName;
    }
    
    public boolean isValid() {
        return (mNativeDoc > 0);
    }

    public SPPages getPages() {
        if (mPages == null) {
            // The handle is captured at construction, so calling this before open caches a wrapper
            // around 0 until close or insertBlankPage clears it.
            mPages = new SPPages(mNativeDoc);
        }
        return mPages;
    }
    
    public SPFields getFields() {
        if (mFields == null) {
            mFields = new SPFields(mNativeDoc);
        }
        return mFields;
    }

    public SPRect getPageBounds(int pageIndex, SPBoxEnum e) {
        float[] bds = new float[4];

        // The box kind is sent as the enum ordinal, so SPBoxEnum's order must match the native
        // numbering. Any result other than E_OK returns an empty SPRect.
        if (nativeDocumentGetPageBounds(mNativeDoc, (long) pageIndex, (long) e.ordinal(), bds) == SPConstant.E_OK) {
            return new SPRect(bds[0], bds[1], bds[2], bds[3]);
        }

        return new SPRect();
    }
    
    public long getPageRotate(int pageIndex) {
        return nativeDocumentGetPageRotate(mNativeDoc, pageIndex);
    }

    public synchronized Bitmap renderPageToBitmap(final int pageIndex, final float dpi, final Rect drawrect) {
        int[] dr = new int[] { drawrect.left, drawrect.top, drawrect.right, drawrect.bottom };
        Bitmap bitmap = null;

        mIsRendering = true;

        try {
            // Bitmap size is the draw rect's width and height: Rect(100, 50, 700, 850) gives a 600
            // x 800 ARGB_8888 bitmap, about 1.9 MB.
            bitmap = Bitmap.createBitmap(dr[2] - dr[0], dr[3] - dr[1], Bitmap.Config.ARGB_8888);
            long ret = this.nativeDocumentRenderPageToBitmap(mNativeDoc, (long) pageIndex, dpi, dr, bitmap);
            // A native failure recycles the bitmap and returns null, so callers must handle null
            // as well as a bitmap.
            if (ret != SPConstant.E_OK) {
                Log.e(LOG_TAG, "render error page=" + pageIndex + ",return value=" + ret);
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                }
            }
        } catch (RuntimeException e) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
            Log.e(LOG_TAG, "renderPageToBitmap RuntimeException = " + e.getMessage());
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
            Log.e(LOG_TAG, "renderPageToBitmap OutOfMemoryError = " + e.getMessage());
        }

        mIsRendering = false;
        return bitmap;
    }

    public boolean authenticate(final String pwd) {
        // Success here is a native result of 1, not E_OK.
        return nativeDocumentAuthenticate(mNativeDoc, pwd) == 1;
    }

    public boolean encryptionDocument(final String pwd) {
        return nativeDocumentEncryptionDocument(mNativeDoc, pwd) == SPConstant.E_OK;
    }

    public boolean decryptionDocument() {
        return nativeDocumentDecryptionDocument(mNativeDoc) == SPConstant.E_OK;
    }

    public boolean isModified() {
        return mNativeDoc == 0 ? false : (nativeDocumentModified(mNativeDoc) > 0 ? true : false);
    }

    public long save() {
        return mNativeDoc == 0 ? -1 : nativeDocumentSave(mNativeDoc);
    }

    public long saveAs(final String filePath) {
        return mNativeDoc == 0 ? -1 : nativeDocumentSaveAs(mNativeDoc, filePath);
    }
    
    public long refreshPage(int pageIndex, boolean bRegen) {
        if (mNativeDoc != 0) {
            // getPages() creates the page cache if needed, and the cached page is freed before the
            // native refresh runs.
            SPPage page = getPages().getPage(pageIndex);
            if (page != null) {
                page.free();
            }
            return nativeDocumentRefreshPage(mNativeDoc, pageIndex, bRegen);
        }

        return -1;
    }
    
    public long insertBlankPage(float width, float height, int rotation, int pageIndex) {
        long ret = nativeDocumentInsertBlankPage(mNativeDoc, width, height, rotation, pageIndex);
        // After a successful insert, page indices from the insert point onward shift, so the
        // cached pages are destroyed and the next getPages() builds new ones. A failed insert
        // keeps the cache.
        if (ret == SPConstant.E_OK) {
            if (mPages != null) {
                mPages.destroy();
                mPages = null;
            }
        }
        
        return ret;
    }
    
    public SPBookmark getBookmarks() {
        long outline = nativeDocumentGetBookmarks(mNativeDoc);
        // A zero outline handle is reported as null.
        if (outline != 0) {
            return new SPBookmark(outline);
        }
        return null;
    }

    public native long nativeDocumentOpen(final String fileName);
    public native long nativeDocumentOpenByByte(byte[] data);
    public native long nativeDocumentOpenWithFont(final String fileName, final String[] fontPaths);
    public native String nativeDocumentVerifyPfxPwd(String keyFile, String keyPwd);
    public native String nativeDocumentVerifyPfxBytePwd(byte[] keyFile, String keyPwd);

    public native long nativeDocumentClose(long pdfDocument);

    public native long nativeDocumentGetPageBounds(long pdfDocument, long pageIndex, long boxType, float[] bounds);

    public native long nativeDocumentRenderPageToBitmap(long pdfDocument, long pageIndex, float dpi, int[] drawRect,
            Bitmap bitmap);

    public native long nativeDocumentAuthenticate(long pdfDocument, final String pwd);

    public native long nativeDocumentEncryptionDocument(long pdfDocument, final String pwd);

    public native long nativeDocumentDecryptionDocument(long pdfDocument);

    public native long nativeDocumentModified(long pdfDocument);

    public native long nativeDocumentSave(long pdfDocument);

    public native long nativeDocumentSaveAs(long pdfDocument, final String filePath);
    
    public native long nativeDocumentGetPageRotate(long pdfDocument, long pageIndex);
    
    public native long nativeDocumentRefreshPage(long pdfDocument, long pageIndex, boolean bRegen);

    public native long nativeDocumentInsertBlankPage(long pdfDocument, float width, float height, int rotation, int pageIndex);
    
    public native long nativeDocumentGetBookmarks(long pdfDocument);
}
