package com.quaviro.mynative;

/**
 * Encode and decode are implemented natively in the bg-base64 library, which loads when this class
 * is first used.
 */
public class BGBase64 {
    /**
     * this function encodes data.
     *
     * @param input data
     * @return encoded data
     */
    public static native byte[] encode(byte[] input);

    /**
     * this function decodes data.
     *
     * @param input data
     * @return decoded data
     */
    public static native byte[] decode(byte[] input);

    static {
        // Lib的前缀,名称,.so扩展
        System.loadLibrary("bg-base64");
    }
}
