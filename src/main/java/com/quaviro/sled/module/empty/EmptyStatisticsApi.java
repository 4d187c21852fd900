/*
 * Implements IStatisticsApi with the fixed, unlocalised name "Statistics"; initialization only
 * calls the inherited doNothing().
 */
package com.quaviro.sled.module.empty;

import android.content.Context;

import com.quaviro.sled.module.IStatisticsApi;

public class EmptyStatisticsApi extends EmptyApi implements IStatisticsApi
{
    @Override
    public String getModuleName()
    {
        return "Statistics";
    }

    @Override
    public void initialization(Context context)
    {
        doNothing();
    }
}
