// Stand-in for the KingGrid signature library's KGBase64: Base64 over a settable 64-character alphabet ('=' pads).
package com.sydanor.pdf.core.kgsignature;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class KGBase64 {
    private String table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** The alphabet; tables of another length than 64 are ignored. */
    public void setBase64Table(String table) {
        if (table != null && table.length() == 64)
            this.table = table;
    }

    public String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xff) << 16 | (i + 1 < data.length ? (data[i + 1] & 0xff) << 8 : 0) | (i + 2 < data.length ? data[i + 2] & 0xff : 0);
            sb.append(table.charAt(n >> 18 & 63)).append(table.charAt(n >> 12 & 63));
            sb.append(i + 1 < data.length ? table.charAt(n >> 6 & 63) : '=');
            sb.append(i + 2 < data.length ? table.charAt(n & 63) : '=');
        }
        return sb.toString();
    }

    /** Characters outside the alphabet (line breaks, padding) are skipped. */
    public byte[] decode(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0, count = 0;
        for (int i = 0; i < data.length(); i++) {
            int v = table.indexOf(data.charAt(i));
            if (v < 0 || data.charAt(i) == '=')
                continue;
            bits = bits << 6 | v;
            if (++count == 4) {
                out.write(bits >> 16);
                out.write(bits >> 8);
                out.write(bits);
                bits = count = 0;
            }
        }
        if (count == 3) {
            out.write(bits >> 10);
            out.write(bits >> 2);
        } else if (count == 2) {
            out.write(bits >> 4);
        }
        return out.toByteArray();
    }

    public byte[] decode(byte[] data) {
        return decode(new String(data, StandardCharsets.ISO_8859_1));
    }
}
