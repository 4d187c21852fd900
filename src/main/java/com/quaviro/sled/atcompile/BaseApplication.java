/*
 * Exposes one static Application so code without a Context can reach its resources. Instance must
 * be assigned first.
 */
package com.quaviro.sled.atcompile;

import android.app.Application;
import android.content.res.Resources;

public class BaseApplication {
    public static Application Instance;
    public static Resources getInstanceResources() { return Instance.getApplicationContext().getResources();}
}
