package com.quaviro.mynative;

/**
 * Exposes one native entry point from the gdb-ptrace library, loaded on first use of the class.
 */
public class GdbPtraceJNI {

    static {
        // Lib的前缀,名称,.so扩展
        System.loadLibrary("gdb-ptrace");

    }

    //通过调用该方法，能起到自我保护的功能。
    public static native void ptrace();

}
