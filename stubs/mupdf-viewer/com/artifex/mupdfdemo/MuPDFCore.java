// Stand-in for the MuPDF demo's MuPDFCore: opens a PDF file and renders its pages with the
// platform's PdfRenderer.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class MuPDFCore {
    private final PdfRenderer renderer;

    public MuPDFCore(Context context, String path) throws Exception {
        renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
    }

    public int countPages() {
        return renderer.getPageCount();
    }

    /** The page scaled to the given width. */
    synchronized Bitmap renderPage(int index, int width) {
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            int w = Math.max(width, 1);
            int h = Math.max(1, page.getHeight() * w / Math.max(page.getWidth(), 1));
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    void close() throws IOException {
        renderer.close();
    }
}
