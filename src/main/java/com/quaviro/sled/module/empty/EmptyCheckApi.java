/*
 * Placeholder check API; checkOnActivityResume has an empty body and never calls doNothing, so it
 * neither checks nor toasts.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;

import com.quaviro.sled.module.ICheckApi;

public class EmptyCheckApi extends EmptyApi implements ICheckApi{

    @Override
    public String getModuleName() {
        return "CheckApi";
    }

    @Override
    public void checkOnActivityResume(Context context) {
        // do nothing
    }
}
