package com.quaviro.nativeplugin.service;

import android.app.Application;

import com.quaviro.nativeplugin.EntryInfo;

/**
 * A background service an engine runs for an entry.
 */
public interface IService {
    void init(Application application, EntryInfo entryInfo);

    void startService();

    void stopService();
}
