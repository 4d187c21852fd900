// Stand-in for Weex's Invoker (com.taobao.weex.bridge): calls one module method.
package com.taobao.weex.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

public interface Invoker {
    Object invoke(Object receiver, Object... params) throws InvocationTargetException, IllegalAccessException;

    /** The types the page's arguments are converted to. */
    Type[] getParameterTypes();

    boolean isRunOnUIThread();
}
