package com.quaviro.sled.msgctr;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.apns.processor.ProcessorBase;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

/**
 * A group's owner and admins may revoke other members' messages (not the owner's).
 */
public class GroupRevoke extends BaseRevoke {

    public GroupRevoke(String groupId) {
        super(groupId);
    }

    @Override
    public boolean isAllowRevoke(String fromId) {
        DGroupModel group = DGroupModel.getById(talkWithId);
        if (group == null || TextUtils.isEmpty(fromId))
            return false;
        String self = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        boolean selfIsOwner = self.equals(group.getOwnerId());
        if (fromId.equals(group.getOwnerId()))
            return false;
        return selfIsOwner || (group.isAdmin(self) && !group.isAdmin(fromId));
    }

    @Override
    protected void onRevoked(DMessageModel msg) {
        changeMessageToRevokeState(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(),
                ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName(), msg);
        msg.save();
        ChatConversationManager.getInstance().refreshLastMessage(msg.getTalkWithId());
        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId", msg.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /** Turns the message into the control line "revoked by whom". */
    public static void changeMessageToRevokeState(String revokerId, String revokerName, DMessageModel msg) {
        String text;
        if (revokerId != null && revokerId.equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
            text = UITools.getLocaleTextResource(R.string.you_withdraw_a_msg);
        else
            text = StringUtil.format(UITools.getLocaleTextResource(R.string.msg_has_withdrawn_by_who), revokerName);
        ProcessorBase.changeMessageToControlMsg(msg, text);
    }
}
