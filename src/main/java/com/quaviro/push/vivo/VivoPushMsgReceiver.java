/*
 * Handles vivo push events. On a notification click, it copies the message's string parameters
 * into a ReceivePushParams and passes that object to PushSdk.listener. On receiving a registration
 * id, it stores the id in the manager that VivoPushManager.init registered and reports success.
 */
package com.quaviro.push.vivo;

import android.content.Context;

import com.quaviro.push.PushSdk;
import com.quaviro.push.ReceivePushParams;
import com.quaviro.utils.LogPrint;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

public class VivoPushMsgReceiver extends OpenClientPushMessageReceiver {

    /**
     * Static, so the receiver instance created by the SDK can reach the manager; it stays null
     * until setVivoPushManager is called.
     */
    protected static VivoPushManager pushManager;

    public static void setVivoPushManager(VivoPushManager pushManager) {
        VivoPushMsgReceiver.pushManager = pushManager;
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        ReceivePushParams params = null;
        try {
            Map p = upsNotificationMessage.getParams();
            String msgId = (String) p.get("msgId");
            String fromCompany = (String) p.get("fromCompany");
            String fromId = (String) p.get("fromId");
            String fromName = (String) p.get("fromName");
            // parseInt throws on a null or non-numeric value, for example "abc", which skips the
            // rest of this block.
            int fromType = Integer.parseInt((String) p.get("fromType"));
            String toCompany = (String) p.get("toCompany");
            String toId = (String) p.get("toId");
            String toName = (String) p.get("toName");
            int toType = Integer.parseInt((String) p.get("toType"));
            params = new ReceivePushParams();
            params.setMsgId(msgId);
            params.setFromCompany(fromCompany);
            params.setFromId(fromId);
            params.setFromName(fromName);
            params.setFromType(fromType);
            params.setToCompany(toCompany);
            params.setToId(toId);
            params.setToName(toName);
            params.setToType(toType);
        } catch (Throwable e) {
            // A failure while reading the map, such as a missing "fromType", leaves params null,
            // and the listener below still receives that null.
            e.printStackTrace();
        }
        if (PushSdk.listener != null) {
            PushSdk.listener.onPushClick(params);
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        LogPrint.debug("regId:" + regId);
        // Depends on setVivoPushManager having run first; otherwise this line throws
        // NullPointerException.
        pushManager.setRegId(regId);
        pushManager.onInitSuccess();
    }

}
