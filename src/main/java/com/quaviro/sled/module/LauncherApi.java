/*
 * Launcher module API that inherits defaults from EmptyApi. It reports itself enabled under the
 * name "Launcher" and builds explicit Intents for the main and welcome activities.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.WelcomeActivity;
import com.quaviro.sled.module.empty.EmptyApi;

public class LauncherApi extends EmptyApi implements ILauncherApi {
    @Override
    public boolean isEnable() {
        // Returns true regardless of configuration, so this module always reports enabled.
        return true;
    }

    @Override
    public String getModuleName() {
        return "Launcher";
    }

    @Override
    public Intent makeMainActivityIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    public Intent makeWelcomeActivityIntent(Context context) {
        return new Intent(context, WelcomeActivity.class);
    }
}
