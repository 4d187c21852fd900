/*
 * Declares one hook that initializes the statistics module from a Context.
 */
package com.quaviro.sled.module;

import android.content.Context;

public interface IStatisticsApi {
    void initialization(Context context);
}
