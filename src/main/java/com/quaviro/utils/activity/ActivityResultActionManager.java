/*
 * Routes activity results to ActivityResultAction callbacks. startActivityForResult registers the
 * handler and derives the request code from its hash. onActivityResult offers every result to each
 * registered handler, and each handler checks the code itself. The handler list is created lazily,
 * and handlers remove themselves after running.
 */
package com.quaviro.utils.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class ActivityResultActionManager implements IActivityResultActionManager {
    protected Activity activity;
    protected ArrayList<ActivityResultAction> activityResultHandlers;

    public ActivityResultActionManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startActivityForResult(Intent intent, ActivityResultAction resultActionhandler) {
        int hashCode;
        if (resultActionhandler != null) {
            hashCode = resultActionhandler.hashCode();
            addActivityResultHandler(resultActionhandler);
        } else {
            // With no handler nothing is registered, and -100 serves only as a request code;
            // masked below it becomes 65436.
            hashCode = -100;
        }
        // Masking keeps the code within 0..65535; for example, a hash of 0x12345678 becomes
        // 0x5678, which is 22136.
        this.activity.startActivityForResult(intent, hashCode & 65535);
    }

    protected ArrayList<ActivityResultAction> getActivityResultHandlers() {
        ArrayList<ActivityResultAction> arrayList = this.activityResultHandlers;
        // Created on first use. onActivityResult reads the field directly, so a null list there
        // just means nothing was ever registered.
        if (arrayList == null) {
            this.activityResultHandlers = new ArrayList<>();
        }
        return this.activityResultHandlers;
    }

    public void addActivityResultHandler(ActivityResultAction resultActionhandler) {
        getActivityResultHandlers().add(resultActionhandler);
    }

    @Override
    public void removeActivityResultHandler(ActivityResultAction resultActionhandler) {
        getActivityResultHandlers().remove(resultActionhandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<ActivityResultAction> arrayList = this.activityResultHandlers;
        if (arrayList != null) {
            // Loops over a snapshot because invoke removes the matching handler from this list
            // during the loop, which would otherwise disturb the iteration.
            Object[] os = arrayList.toArray();
            int len = os.length;
            for (int i = 0; i < len; i++) {
                ActivityResultAction action = (ActivityResultAction) os[i];
                action.invoke(Integer.valueOf(requestCode), Integer.valueOf(resultCode), data);
            }
        }
    }
}
