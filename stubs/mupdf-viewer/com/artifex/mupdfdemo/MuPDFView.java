// Stand-in for the MuPDF demo's MuPDFView: a page view.
package com.artifex.mupdfdemo;

public interface MuPDFView {
    void deselectAnnotation();
}
