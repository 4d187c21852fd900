/*
 * Implements ITeamWorkApi so that every start method only calls the inherited doNothing(), and its
 * URL, title and id arguments are discarded. The module name comes from a localised string
 * resource.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;

import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ITeamWorkApi;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;

public class EmptyTeamWorkApi extends EmptyApi implements ITeamWorkApi {
    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.free_collaboration);
    }

    @Override
    public void startForm(Context context, String url, String title) {
        doNothing();
    }

    @Override
    public void startMySelfWork(Context context) {
        doNothing();
    }

    @Override
    public void startMySelfWork(Context context, String id, ArrayList<String> ids) {
        doNothing();
    }

    @Override
    public void startTodoListActivity(Context context) {
        doNothing();
    }
}
