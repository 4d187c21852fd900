/*
 * Hands the invoker's context to the contact module to open the list of friend applications; no
 * parameters are read.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.module.ModuleApiManager;

public class FriendApplyListActionInvoker extends BaseActionInvoker {

    public FriendApplyListActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        ModuleApiManager.getContactApi().startFriendApplyList(context);
    }
}
