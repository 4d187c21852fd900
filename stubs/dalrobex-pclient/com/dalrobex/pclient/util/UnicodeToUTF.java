// Stand-in for the PClient SDK's text helper: ID card readers deliver text as UCS-2 (UTF-16LE);
// this turns it into UTF-8 bytes.
package com.dalrobex.pclient.util;

import java.nio.charset.StandardCharsets;

public class UnicodeToUTF {
    public static byte[] UNICODE_TO_UTF8(byte[] unicode) {
        return new String(unicode, StandardCharsets.UTF_16LE).getBytes(StandardCharsets.UTF_8);
    }
}
