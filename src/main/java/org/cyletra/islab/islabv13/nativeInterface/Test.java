/*
 * Declares native hooks that pass a string and a ParamInfo object to and from native code.
 */
package org.cyletra.islab.islabv13.nativeInterface;

import org.cyletra.islab.islabv13.model.ParamInfo;

public class Test {

    public static native String test(String string);

    public static native ParamInfo getInfo();

    public static native void setInfo(ParamInfo paramInfo);

}
