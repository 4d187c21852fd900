package com.quaviro.sled.msgctr;

import android.content.Context;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

/**
 * Revoking another member's message in a conversation: who may, and the revoke itself (a hidden
 * type 67 message to the conversation, see {@code LinkMessageClient.revokeMessage}). Only groups
 * allow it, for their owner and admins.
 */
public abstract class BaseRevoke {

    protected final String talkWithId;

    protected BaseRevoke(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    /** The revoke rules of a conversation, or null when its members' messages can't be revoked. */
    public static BaseRevoke getRevokeInstance(int talkWithType, String talkWithId) {
        if (talkWithType == 2)
            return new GroupRevoke(talkWithId);
        return null;
    }

    /** Whether the signed-in user may revoke a message sent by fromId. */
    public abstract boolean isAllowRevoke(String fromId);

    /** Revokes the message; on success it shows as revoked here too. */
    public void revokeWithUI(Context context, final DMessageModel msg) {
        MessageService.getClient().revokeMessage(msg.toAAModel(), new Method.Action() {
            @Override
            public void invoke() {
                onRevoked(msg);
            }
        }, new Method.Action1<String>() {
            @Override
            public void invoke(String error) {
                BaseApplication.Instance.postToast(error == null ? UITools.getLocaleTextResource(R.string.send_fail) : error, Toast.LENGTH_SHORT);
            }
        });
    }

    protected abstract void onRevoked(DMessageModel msg);
}
