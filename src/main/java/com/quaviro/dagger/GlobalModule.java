package com.quaviro.dagger;

import com.quaviro.nativeplugin.GlobalEnvironment;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the process-wide objects of the app container.
 */
@Module
public class GlobalModule {
    @Provides
    @Singleton
    public GlobalEnvironment provideEnvironment() {
        return new GlobalEnvironment();
    }
}
