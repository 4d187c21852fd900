/*
 * Registers the cordova260 engine type with the native plugin host. createEngineFragment builds a
 * CordovaFragment bound to the given entry info. The engine supplies no service, and
 * initialization and debug mode do nothing. Two static hooks, set through their setters, are
 * shared process-wide by every instance.
 */
package com.quaviro.cordova260.nativeplugin;

import android.app.Application;
import android.content.Context;
import android.webkit.WebSettings;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.nativeplugin.service.IService;
import com.quaviro.utils.Method;
import com.quaviro.utils.activity.IActivityResultActionManager;

public class CordovaEngine implements IEngine {

    @Override
    public EntryInfo.Engine getEngineType() {
        return EntryInfo.Engine.cordova260;
    }

    @Override
    public void initialize(Application application) {

    }

    @Override
    public HostFragment createEngineFragment(EntryInfo entryInfo) {

        CordovaFragment fragment = new CordovaFragment();
        fragment.setEntryInfo(entryInfo);
        return fragment;
    }

    @Override
    public IService createEngineService() {
        // Callers get no service object from this engine and must handle null.
        return null;
    }

    @Override
    public void openDebugMode(Context context, IActivityResultActionManager activityResultActionManager) {

    }

    /**
     * A string-to-string function that stays null until setChangeUserAgentFunc assigns it.
     */
    public static Method.Func1<String, String> changeUserAgentFunc;
    /**
     * An action given a WebSettings. It stays null until the setter assigns it.
     */
    public static Method.Action1<WebSettings> changeWebSettingFunc;

    public static void setChangeUserAgentFunc(Method.Func1<String, String> changeUserAgentFunc) {
        CordovaEngine.changeUserAgentFunc = changeUserAgentFunc;
    }

    public static void setChangeWebSettingFunc(Method.Action1<WebSettings> webSettingAction1) {
        CordovaEngine.changeWebSettingFunc = webSettingAction1;
    }
}
