/*
 * Runs exactly the OpenAppActionInvoker launch logic and adds no behavior of its own.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

public class OpenBuiltinAppActionInvoker extends OpenAppActionInvoker {

    public OpenBuiltinAppActionInvoker(Context context) {
        super(context);
    }
}
