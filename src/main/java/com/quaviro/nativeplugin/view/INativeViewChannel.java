package com.quaviro.nativeplugin.view;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.Map;

/**
 * The channel of a native view: a plugin channel that also sends the view's events to the page.
 */
public interface INativeViewChannel extends INativePluginChannel {
    void fireViewEvent(String eventName, Map<String, Object> params);

    View fragmentToView(Activity activity, Fragment fragment);
}
