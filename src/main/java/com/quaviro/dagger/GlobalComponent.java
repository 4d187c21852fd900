package com.quaviro.dagger;

import com.quaviro.nativeplugin.GlobalEnvironment;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app container's global objects; Holder keeps the one component of the process.
 */
@Singleton
@Component(modules = GlobalModule.class)
public interface GlobalComponent {
    GlobalEnvironment getGlobalEnvironment();

    class Holder {
        private static GlobalComponent instance;

        public static synchronized GlobalComponent getInstance() {
            if (instance == null) {
                final GlobalEnvironment environment =
                        GlobalModule_ProvideEnvironmentFactory.create(new GlobalModule()).get();
                instance = () -> environment;
            }
            return instance;
        }
    }
}
