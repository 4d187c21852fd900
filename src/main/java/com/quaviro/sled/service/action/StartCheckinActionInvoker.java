/*
 * Starts sign-in through the sign-in module, either without a target or aimed at one user or one
 * group, as chosen by targetType and targetId.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;

import java.util.ArrayList;

public class StartCheckinActionInvoker extends BaseActionInvoker {
    public StartCheckinActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() {
        boolean pushToListOnComplete = StringUtil.toBoolean(params.getProperty("pushToListOnComplete"));
        int targetType = -1;
        String currTalkWithId = "";
        // targetId is read only together with targetType. Without targetType the call is the plain
        // sign-in, which uses pushToListOnComplete.
        if(params.containsKey("targetType")) {
            targetType = Integer.parseInt(params.getProperty("targetType"));
            currTalkWithId = params.getProperty("targetId");
        }
        if(targetType == -1)
            ModuleApiManager.getSignInApi().startSignIn(context, null, pushToListOnComplete, null, null);
        else {
            ArrayList<DUserModel> toUser = null;
            ArrayList<String> toGroup = null;
            // Type 1 wraps targetId in a single DUserModel. Type 2 passes it both as the group
            // list and as the second argument. Any other type starts nothing, and both targeted
            // paths pass false for pushToListOnComplete.
            if (targetType == 1) {
                toUser = new ArrayList<>();
                DUserModel toUserModel = new DUserModel();
                toUserModel.setUserId(currTalkWithId);
                toUser.add(toUserModel);
                ModuleApiManager.getSignInApi().startSignIn(context, null, false, toUser, toGroup);
            } else if (targetType == 2) {
                toGroup = new ArrayList<>();
                toGroup.add(currTalkWithId);
                ModuleApiManager.getSignInApi().startSignIn(context, currTalkWithId, false, toUser, toGroup);
            }
        }
    }
}
