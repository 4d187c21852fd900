/*
 * Opens the enterprise-invite screen: the contact module builds the Intent from the invoker's
 * context, and that same context starts it at once.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.module.ModuleApiManager;

public class EnterpriseInviteActionInvoker extends BaseActionInvoker {

    public EnterpriseInviteActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        Intent intent = ModuleApiManager.getContactApi().makeEnterpriseInviteFragmentIntent(context);
        context.startActivity(intent);
    }
}
