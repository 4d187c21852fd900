package com.quaviro.install;

import android.content.Context;

import io.reactivex.Observable;

/**
 * Installs one package (an app or a plugin), tells whether it is installed and removes it.
 */
public interface IInstaller {
    boolean isAvailable(Context context, String entryPoint);

    Observable<InstallProgress> install(Context context);

    boolean uninstall(Context context);
}
