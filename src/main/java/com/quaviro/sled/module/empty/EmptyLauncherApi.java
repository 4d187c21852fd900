/*
 * Meets ILauncherApi under the fixed, unlocalized name "Launcher", and sends both the
 * welcome-screen and main-screen requests to the same NormalFragmentActivity intent hosting
 * TestFragment.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.module.ILauncherApi;

public class EmptyLauncherApi extends EmptyApi implements ILauncherApi
{
    @Override
    public String getModuleName() {
        return "Launcher";
    }

    @Override
    public Intent makeWelcomeActivityIntent(Context context)
    {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeMainActivityIntent(Context context)
    {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
}
