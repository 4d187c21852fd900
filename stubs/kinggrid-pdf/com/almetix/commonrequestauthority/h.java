// Stand-in for the KingGrid seal licence library's obfuscated class h, which decrypts the vendor's copyright string.
// The vendor's cipher and key are not part of the build: decrypting fails.
package com.almetix.commonrequestauthority;

public class h {
    public static String b(String text, String key, int mode) {
        throw new IllegalStateException("the copyright cipher of the signature licence is not available");
    }
}
