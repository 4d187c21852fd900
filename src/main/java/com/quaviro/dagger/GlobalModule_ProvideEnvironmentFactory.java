/*
 * Supplies the GlobalEnvironment from GlobalModule.provideEnvironment, either through an instance
 * made by create or through the static proxyProvideEnvironment. Both paths pass the result through
 * Preconditions.checkNotNull with the same message, so a null from the module's provider fails
 * here.
 */
package com.quaviro.dagger;

import com.quaviro.nativeplugin.GlobalEnvironment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GlobalModule_ProvideEnvironmentFactory implements Factory<GlobalEnvironment> {
  private final GlobalModule module;

  public GlobalModule_ProvideEnvironmentFactory(GlobalModule module) {
    this.module = module;
  }

  @Override
  public GlobalEnvironment get() {
    return Preconditions.checkNotNull(
        module.provideEnvironment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static GlobalModule_ProvideEnvironmentFactory create(GlobalModule module) {
    return new GlobalModule_ProvideEnvironmentFactory(module);
  }

  public static GlobalEnvironment proxyProvideEnvironment(GlobalModule instance) {
    return Preconditions.checkNotNull(
        instance.provideEnvironment(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
