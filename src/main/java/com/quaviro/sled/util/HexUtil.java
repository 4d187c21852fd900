package com.quaviro.sled.util;

public class HexUtil {
    /** The bytes as upper-case hex, two digits each: {0x0A, (byte) 0xFF} gives "0AFF". */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }
}
