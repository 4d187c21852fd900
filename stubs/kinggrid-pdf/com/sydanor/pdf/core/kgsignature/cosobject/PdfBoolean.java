// Stand-in for the KingGrid signature library's PdfBoolean (see PdfObject).
package com.sydanor.pdf.core.kgsignature.cosobject;

public class PdfBoolean extends PdfObject {
    private final boolean value;

    public PdfBoolean(boolean value) {
        super(BOOLEAN, value ? "true" : "false");
        this.value = value;
    }

    public boolean booleanValue() {
        return value;
    }
}
