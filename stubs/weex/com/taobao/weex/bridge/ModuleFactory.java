// Stand-in for Weex's ModuleFactory (com.taobao.weex.bridge): makes a module and names its callable methods.
package com.taobao.weex.bridge;

import com.taobao.weex.common.WXModule;

public interface ModuleFactory<T extends WXModule> {
    T buildInstance() throws IllegalAccessException, InstantiationException;

    String[] getMethods();

    /** The invoker of a method by the name the page uses; null for none. */
    Invoker getMethodInvoker(String name);
}
