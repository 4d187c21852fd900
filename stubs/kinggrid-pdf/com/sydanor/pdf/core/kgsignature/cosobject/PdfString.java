// Stand-in for the KingGrid signature library's PdfString (see PdfObject): a literal or hexadecimal string.
package com.sydanor.pdf.core.kgsignature.cosobject;

public class PdfString extends PdfObject {
    private final boolean hexWriting;

    public PdfString(byte[] value, boolean hexWriting) {
        super(STRING, null);
        this.bytes = value;
        this.hexWriting = hexWriting;
    }

    public boolean isHexWriting() {
        return hexWriting;
    }
}
