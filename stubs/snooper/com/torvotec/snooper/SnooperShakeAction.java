// Stand-in for AndroidSnooper's SnooperShakeAction: shows the recorded HTTP calls over the
// activity, newest first, and hides them again.
package com.torvotec.snooper;

import android.app.Activity;
import android.app.AlertDialog;

public class SnooperShakeAction {
    private final Activity activity;
    private AlertDialog dialog;

    public SnooperShakeAction(Activity activity) {
        this.activity = activity;
    }

    public void startSnooperFlow() {
        if (activity.isFinishing()) return;
        dialog = new AlertDialog.Builder(activity)
                .setTitle("HTTP")
                .setItems(AndroidSnooper.calls().toArray(new String[0]), null)
                .show();
    }

    public void endSnooperFlow() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
