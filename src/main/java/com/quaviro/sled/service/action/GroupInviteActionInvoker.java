/*
 * Builds the group-invite screen Intent through the contact module and starts it with the
 * invoker's context; parameters and extra are not used.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.module.ModuleApiManager;

public class GroupInviteActionInvoker extends BaseActionInvoker {

    public GroupInviteActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        Intent intent = ModuleApiManager.getContactApi().makeGroupInviteFragmentIntent(context);
        context.startActivity(intent);
    }
}
