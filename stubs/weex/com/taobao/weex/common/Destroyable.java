// Stand-in for Weex's Destroyable (com.taobao.weex.common): a module told when its instance is destroyed.
package com.taobao.weex.common;

public interface Destroyable {
    void destroy();
}
