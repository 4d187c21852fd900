/*
 * Starts the contact module's chat screen. The context must be a CMBaseActivity, because it is
 * cast without a check and would otherwise throw ClassCastException.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.module.ModuleApiManager;

public class StartChatActionInvoker extends BaseActionInvoker {

    public StartChatActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() {
        ModuleApiManager.getContactApi().startChatActivity((CMBaseActivity) context);
    }
}
