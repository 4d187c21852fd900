// Stand-in for the MuPDF demo's MuPDFActivity: shows the PDF file the intent's data names.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
    private MuPDFCore core;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        try {
            core = new MuPDFCore(this, uri.getPath());
            MuPDFReaderView view = new MuPDFReaderView(this);
            view.setAdapter(new MuPDFPageAdapter(this, null, core));
            setContentView(view);
        } catch (Exception e) {
            TextView error = new TextView(this);
            error.setText(String.valueOf(e.getMessage()));
            setContentView(error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (core != null) core.close();
        } catch (Exception ignored) {
        }
    }
}
