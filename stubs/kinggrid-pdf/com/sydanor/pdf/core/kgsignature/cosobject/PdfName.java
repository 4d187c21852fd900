// Stand-in for the KingGrid signature library's PdfName (see PdfObject); toString is the name without its slash.
package com.sydanor.pdf.core.kgsignature.cosobject;

public class PdfName extends PdfObject {
    public PdfName(String name) {
        super(NAME, name);
    }

    /** Whether the name holds characters beyond ASCII (it is then written as UTF-8). */
    public boolean isStringUTF() {
        for (char c : toString().toCharArray())
            if (c > 127)
                return true;
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfName && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
