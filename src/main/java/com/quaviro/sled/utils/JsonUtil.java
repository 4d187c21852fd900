/*
 * Holds the integer codes that distinguish the two receipt types.
 */
package com.quaviro.sled.utils;

public class JsonUtil {
    public static final int SINGLE_RECEIPT_TYPE = 1; //单向回执
    public static final int DOUBLE_RECEIPT_TYPE = 2; //双向回执
}
