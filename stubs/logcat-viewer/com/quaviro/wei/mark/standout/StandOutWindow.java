// Stand-in for the renamed StandOut copy's StandOutWindow: the same window service, started with a
// text parameter for the window.
package com.quaviro.wei.mark.standout;

import android.content.Context;
import android.content.Intent;

public abstract class StandOutWindow extends wei.mark.standout.StandOutWindow {

    public static void start(Context context, Class<? extends wei.mark.standout.StandOutWindow> cls, int id, String param) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id).putExtra(EXTRA_PARAM, param));
    }
}
