package com.quaviro.nativeplugin.view;

import android.view.View;

import com.quaviro.nativeplugin.plugins.IPluginHandler;

import java.util.Map;

/**
 * A native view placed in a page: it makes its view, takes the page's properties and runs its
 * actions.
 */
public interface INativeView extends IPluginHandler {
    View createView();

    void updateProperties(Map<String, Object> props);

    void onDestory();
}
