/*
 * Defines what a host fragment offers plugins: refresh, pause and resume hooks, and registration
 * of listeners told about configuration changes.
 */
package com.quaviro.nativeplugin.activity;

import android.content.res.Configuration;

import com.quaviro.utils.Method;

public interface IHostFragment {

    void refresh();

    void onFragmentPause();

    void onFragmentResume();

    Method.Action addOnHostFragmentListener(IOnHostFragmentListener listener);

    interface IOnHostFragmentListener {
        void onConfigurationChanged(Configuration newConfig);
    }

}
