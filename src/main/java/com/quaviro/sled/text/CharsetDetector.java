package com.quaviro.sled.text;

/**
 * Works out the charset of a text from its bytes, fed in pieces between begin and end: a byte
 * order mark names it; else text that is valid UTF-8 (and not plain ASCII only) is UTF-8; else the
 * charset that the language preference given to begin stands for ("simplified_chinese" GB18030,
 * "traditional_chinese" Big5, "japanese" Shift_JIS, "korean" EUC-KR; otherwise windows-1252).
 * Plain ASCII reads the same in all of these and is reported as UTF-8.
 */
public class CharsetDetector {
    protected String preference;
    protected String charset;
    protected byte[] head = new byte[3];
    protected int headLength;
    /** Continuation bytes still expected by the UTF-8 sequence in progress. */
    protected int pending;
    protected boolean validUtf8;

    public void begin(String preference) {
        this.preference = preference;
        charset = null;
        headLength = 0;
        pending = 0;
        validUtf8 = true;
    }

    public void feed(byte[] bytes, int length) {
        for (int i = 0; i < length; i++) {
            int b = bytes[i] & 0xff;
            if (headLength < head.length)
                head[headLength++] = bytes[i];
            if (!validUtf8)
                continue;
            if (pending > 0) {
                if ((b & 0xc0) == 0x80)
                    pending--;
                else
                    validUtf8 = false;
            } else if (b >= 0x80) {
                if ((b & 0xe0) == 0xc0 && b >= 0xc2)
                    pending = 1;
                else if ((b & 0xf0) == 0xe0)
                    pending = 2;
                else if ((b & 0xf8) == 0xf0 && b <= 0xf4)
                    pending = 3;
                else
                    validUtf8 = false;
            }
        }
    }

    public void end() {
        int h0 = headLength > 0 ? head[0] & 0xff : -1, h1 = headLength > 1 ? head[1] & 0xff : -1;
        if (headLength == 3 && h0 == 0xef && h1 == 0xbb && (head[2] & 0xff) == 0xbf)
            charset = "UTF-8";
        else if (h0 == 0xff && h1 == 0xfe)
            charset = "UTF-16LE";
        else if (h0 == 0xfe && h1 == 0xff)
            charset = "UTF-16BE";
        else if (validUtf8 && pending == 0)
            charset = "UTF-8";
        else if ("simplified_chinese".equals(preference))
            charset = "GB18030";
        else if ("traditional_chinese".equals(preference))
            charset = "Big5";
        else if ("japanese".equals(preference))
            charset = "Shift_JIS";
        else if ("korean".equals(preference))
            charset = "EUC-KR";
        else
            charset = "windows-1252";
    }

    /** The charset found by end(); UTF-8 before that. */
    public String getCharset() {
        return charset == null ? "UTF-8" : charset;
    }
}
