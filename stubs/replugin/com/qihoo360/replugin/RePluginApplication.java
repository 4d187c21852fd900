// Stand-in for RePlugin's host application base class (com.qihoo360.replugin.RePluginApplication): no plugin framework runs; it takes the host's config and is otherwise a plain Application.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;

public class RePluginApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RePlugin.config = createConfig();
    }

    protected RePluginConfig createConfig() {
        return new RePluginConfig();
    }
}
