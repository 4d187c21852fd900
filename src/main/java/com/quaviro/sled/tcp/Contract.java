/*
 * Holds shared TCP protocol constants: the log tag, UTF-8 charset name, the big-endian byte order
 * used by BitConverter, a start-flag byte and several small length values.
 */
package com.quaviro.sled.tcp;

import java.nio.ByteOrder;

public class Contract {
    public static final String TAG = "TCP";
    public static final String CHARSET_NAME = "utf-8";
    public static final ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;

    public static final byte D_START_FLAG = 0x05;
    public static final int L_START_FLAG = 1;
    public static final int L_REQUIRE = 4;
    public static final int L_COMMAND_CODE = 1;
    public static final int L_OPERATE_CODE = 1;
    public static final int L_DATA_COUNT = 1;

}
