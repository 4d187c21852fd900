// Stand-in for Weex's JSCallback (com.taobao.weex.bridge): a callback of the page, handed to a module method.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Answers once; the callback is then spent. */
    void invoke(Object data);

    /** Answers and keeps the callback for more answers. */
    void invokeAndKeepAlive(Object data);
}
