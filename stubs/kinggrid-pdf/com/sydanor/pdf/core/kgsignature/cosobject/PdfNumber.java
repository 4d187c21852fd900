// Stand-in for the KingGrid signature library's PdfNumber (see PdfObject).
package com.sydanor.pdf.core.kgsignature.cosobject;

public class PdfNumber extends PdfObject {
    private final double value;

    public PdfNumber(String content) {
        super(NUMBER, content);
        value = Double.parseDouble(content);
    }

    public int intValue() {
        return (int) value;
    }
}
