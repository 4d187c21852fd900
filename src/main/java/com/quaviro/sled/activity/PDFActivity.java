/*
 * Makes the MuPDF viewer activity available in this package without changing its behavior.
 */
package com.quaviro.sled.activity;

import com.artifex.mupdfdemo.MuPDFActivity;

public class PDFActivity extends MuPDFActivity {
}
