/*
 * Encodes text or bytes by flipping every bit of each byte and then Base64-encoding the result
 * without line breaks, and decodes by doing the same two steps in reverse order. The String
 * overloads go through getBytes and new String, so they use the platform default charset; a
 * failure inside a byte overload is printed and the overload returns null.
 */
package com.quaviro.utils;

import android.util.Base64;

public class BingoBase64Util {
    public static String encodeStrToStr(String str) {
        if (str == null) return null;

        byte[] data = encode(str.getBytes());
        return new String(data);
    }

    public static byte[] encode(String str) {
        if (str == null) return null;
        return encode(str.getBytes());
    }

    public static byte[] encode(byte[] input) {
        if (input != null) {
            try {
                return Base64.encode(reverse(input), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String decodeStrToStr(String str) {
        if (str == null) return null;

        byte[] data = decode(str.getBytes());
        return new String(data);
    }

    public static byte[] decode(String str) {
        if (str == null) return null;
        return decode(str.getBytes());
    }

    public static byte[] decode(byte[] input) {
        try {
            return reverse(Base64.decode(input, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Despite the name, byte order is kept; each byte is replaced by its bitwise complement, so
     * 0x41 becomes 0xBE, and applying it twice gives back the input.
     */
    protected static byte[] reverse(byte[] input) {
        if (input == null) return null;

        byte ouput[] = new byte[input.length];
        int len = input.length;
        for(int i = 0; i < len; ++i) {
            Byte b = input[i];
            short s = b.shortValue();
            ouput[i] = (byte) (((~s)));
        }

        return ouput;
    }
}
