package bingo.security.utils;

import com.quaviro.sled.util.MD5Util;

/**
 * MD5 digests of texts (item ids, stored password hashes).
 */
public class MD5 {
    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String encrypt(String text) {
        return MD5Util.strToMd5(text);
    }
}
