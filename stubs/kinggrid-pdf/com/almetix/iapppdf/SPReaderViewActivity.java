// Stand-in for the KingGrid PDF SDK's reader screen: opens the document the intent names (a file address) in an
// IAppPDFView and adds it to the recent documents; a document that can't be opened is reported and the screen closes.
package com.almetix.iapppdf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.almetix.iapppdf.ui.viewer.IAppPDFView;

public class SPReaderViewActivity extends Activity {
    protected IAppPDFView mPdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        mPdfView = new IAppPDFView(this);
        mPdfView.setUserName(getIntent().getStringExtra("userName"));
        mPdfView.setCopyRight(getIntent().getStringExtra("copyright"));
        int result = mPdfView.openAuthenticateDocument(uri == null ? null : uri.getPath(), getIntent().getStringExtra("password"));
        if (result != 0) {
            Toast.makeText(this, "The document can't be opened (" + result + ")", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(mPdfView);
        new SPViewerPreferences(this).addRecent(uri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPdfView.closeDocument();
    }
}
