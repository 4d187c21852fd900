// Stand-in for BindingX's Weex plugin (com.alibaba.android.bindingx.plugin.weex.BindingX): its expression-bound animations
// run inside the Weex JavaScript renderer, which is not part of this host, so there is nothing to register.
package com.alibaba.android.bindingx.plugin.weex;

public class BindingX {
    public static void register() {
    }
}
