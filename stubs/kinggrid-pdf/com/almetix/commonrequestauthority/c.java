// Stand-in for the KingGrid seal licence library's obfuscated class c: Base64 with the alphabet the caller sets.
package com.almetix.commonrequestauthority;

import com.sydanor.pdf.core.kgsignature.KGBase64;

public class c {
    private static final KGBase64 BASE64 = new KGBase64();

    /** Sets the alphabet of the encoding. */
    public void a(String table) {
        BASE64.setBase64Table(table);
    }

    public static String a(byte[] data) {
        return BASE64.encode(data);
    }
}
