/*
 * Opens the contact module's user card for the id property, which is passed through unchanged even
 * when it is absent.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.module.ModuleApiManager;

public class StartUserCardActionInvoker extends BaseActionInvoker {

    public StartUserCardActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        String id = params.getProperty("id");
        ModuleApiManager.getContactApi().startContactUserCardActivity(context, id);
    }
}
