/*
 * Builds the Intents for the welcome screen and the main screen.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

public interface ILauncherApi {
    Intent makeWelcomeActivityIntent(Context context);
    Intent makeMainActivityIntent(Context context);
}
