// Stand-in for the KingGrid signature library's PDF object model (cosobject): a PDF object of one of the kinds below,
// with its bytes as written in the file.
package com.sydanor.pdf.core.kgsignature.cosobject;

import java.nio.charset.StandardCharsets;

public abstract class PdfObject {
    public static final int BOOLEAN = 1, NUMBER = 2, STRING = 3, NAME = 4, ARRAY = 5, DICTIONARY = 6, STREAM = 7,
            NULL = 8, INDIRECT = 10;

    private final int type;
    protected byte[] bytes;

    protected PdfObject(int type, String content) {
        this.type = type;
        this.bytes = content == null ? null : content.getBytes(StandardCharsets.ISO_8859_1);
    }

    public int type() {
        return type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public boolean isArray() {
        return type == ARRAY;
    }

    public boolean isDictionary() {
        return type == DICTIONARY;
    }

    public boolean isStream() {
        return type == STREAM;
    }

    @Override
    public String toString() {
        return bytes == null ? "" : new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
