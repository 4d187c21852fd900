// Stand-in for the KingGrid signature library's PdfStream (see PdfObject): a dictionary with its (decoded) data.
package com.sydanor.pdf.core.kgsignature.cosobject;

public class PdfStream extends PdfDictionary {
    public PdfStream(byte[] data) {
        super(STREAM);
        this.bytes = data;
    }
}
