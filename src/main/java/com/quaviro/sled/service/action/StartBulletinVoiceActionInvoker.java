/*
 * Builds the bulletin voice screen intent through the contact module from accountId and an
 * optional numeric defaultReceiveScope, then starts it.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.module.ModuleApiManager;

public class StartBulletinVoiceActionInvoker extends BaseActionInvoker {
    public StartBulletinVoiceActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        String accountId = params.getProperty("accountId");
        String defaultReceiveScopeStr = params.getProperty("defaultReceiveScope");
        // The scope stays -1 when the property is absent or empty; a non-numeric value throws
        // NumberFormatException out of invoke.
        int defaultReceiveScope = -1;
        if(!TextUtils.isEmpty(defaultReceiveScopeStr)) {
            defaultReceiveScope = Integer.parseInt(defaultReceiveScopeStr);
        }
        Intent intent = ModuleApiManager.getContactApi().makeBulletinVoiceActivityIntent(context, accountId, defaultReceiveScope);
        if(params.containsKey("isOnlySelfOrg")) {
            // Only the value 1 gives true, and the extra is added only when the key is present.
            boolean isOnlySelfOrg = Integer.parseInt(params.getProperty("isOnlySelfOrg")) == 1;
            intent.putExtra("isOnlySelfOrg", isOnlySelfOrg);
        }
        context.startActivity(intent);
    }
}
