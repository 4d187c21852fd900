// Stand-in for the KingGrid signature library's PdfIndirectReference (see PdfObject): "n g R".
package com.sydanor.pdf.core.kgsignature.cosobject;

public class PdfIndirectReference extends PdfObject {
    public PdfIndirectReference(int number, int generation) {
        super(INDIRECT, number + " " + generation + " R");
    }
}
