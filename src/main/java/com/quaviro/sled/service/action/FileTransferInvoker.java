/*
 * Opens a chat with the logged-in user themself, using the enterprise code from shared preferences
 * and the user's own id and name. The context is cast to Activity, so any other context type
 * throws ClassCastException.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;

public class FileTransferInvoker extends BaseActionInvoker {
    public FileTransferInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        String eCode = SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode();
        ModuleApiManager.getMsgCenterApi().goToActivityChat((Activity) context, eCode, self.getUserId(), self.getName(), 1);
    }
}
