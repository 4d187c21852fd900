// Stand-in for the KingGrid PDF SDK's reader view (IAppPDFView), on the SDK's SPReaderViews. Opening a document needs
// the engine's native libraries and a valid copyright (the SDK's licence, checked by the engine); on a machine without
// them openAuthenticateDocument refuses with a code other than 0 and shows nothing:
// 0 opened, -1 no such file, -2 licence (copyright) not accepted, -3 engine not available, -4 not a document the
// engine reads, -5 wrong password.
package com.almetix.iapppdf.ui.viewer;

import android.content.Context;
import android.util.Log;

import com.almetix.iapppdf.OutlineLink;
import com.almetix.iapppdf.SPReaderViews;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.core.SPJNIInitializer;

import java.io.File;

public class IAppPDFView extends SPReaderViews {
    private static final String TAG = "IAppPDFView";
    protected boolean mCopyrightValid, mEbenT7Mode, mVectorSign;

    public IAppPDFView(Context context) {
        super(context);
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    /** Hands the copyright (licence) to the engine, which checks it for the user. */
    public void setCopyRight(String copyright) {
        try {
            SPJNIInitializer.load();
            mCopyrightValid = copyright != null && SPJNIInitializer.nativeJNICopyRight(mUserName, copyright);
        } catch (Throwable t) {
            Log.w(TAG, "copyright not checked: " + t);
            mCopyrightValid = false;
        }
    }

    public int openAuthenticateDocument(String path, String password) {
        if (path == null || !new File(path).isFile())
            return -1;
        if (!mCopyrightValid)
            return -2;
        SPDocument document;
        try {
            document = new SPDocument();
            document.open(path);
        } catch (Throwable t) {
            Log.w(TAG, "the PDF engine is not available: " + t);
            return -3;
        }
        if (!document.isValid())
            return -4;
        if (password != null && !password.isEmpty() && !document.authenticate(password)) {
            document.close();
            return -5;
        }
        setDocument(document);
        showDocument();
        return 0;
    }

    public void closeDocument() {
        if (mDoc != null) {
            mDoc.close();
            mDoc = null;
        }
    }

    public void gotoOutlineItem(OutlineLink link) {
        if (mView != null)
            mView.gotoPage(link.targetPage);
    }

    public void setSupportEbenT7Mode(boolean support) {
        mEbenT7Mode = support;
    }

    public void setVectorSign(boolean vectorSign) {
        mVectorSign = vectorSign;
    }
}
