// Stand-in for the MuPDF demo's MuPDFCore: opens a PDF file and renders its pages with the
// platform's PdfRenderer; where the platform's PDF engine can't load (a JVM), with PDFBox.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MuPDFCore {
    private PdfRenderer renderer;
    private PDDocument document;

    public MuPDFCore(Context context, String path) throws Exception {
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (LinkageError | RuntimeException e) {
            document = PDDocument.load(new File(path));
        }
    }

    public int countPages() {
        return renderer != null ? renderer.getPageCount() : document.getNumberOfPages();
    }

    /** The page scaled to the given width. */
    synchronized Bitmap renderPage(int index, int width) {
        int w = Math.max(width, 1);
        if (document != null) {
            try {
                float scale = w / Math.max(document.getPage(index).getMediaBox().getWidth(), 1f);
                BufferedImage image = new PDFRenderer(document).renderImage(index, scale);
                int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
                return Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            int h = Math.max(1, page.getHeight() * w / Math.max(page.getWidth(), 1));
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    void close() throws IOException {
        if (renderer != null) renderer.close();
        else document.close();
    }

    public void onDestroy() {
        try {
            close();
        } catch (IOException ignored) {
        }
    }
}
