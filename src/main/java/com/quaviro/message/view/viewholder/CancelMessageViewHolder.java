/*
 * Shows a revoked-message notice and, when possible, a re-edit action. Binding hides the whole row
 * when the keyword is empty; otherwise it shows the keyword. The re-edit view starts hidden on
 * every bind. It appears only when the local extra info parses as a text message sent by the
 * logged-in user. Tapping it broadcasts the original text locally. Selection mode and menu mode
 * are both turned off.
 */
package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;

import org.json.JSONObject;

public class CancelMessageViewHolder extends MessageViewHolder {

    protected TextView textView;
    protected View reeditView;

    public CancelMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void initialize() {
        super.initialize();

        View contentView = LayoutInflater.from(context).inflate(R.layout.chat_msg_content_revoke,null);
        textView = contentView.findViewById(R.id.text_view);
        reeditView = contentView.findViewById(R.id.reedit_view);
        addContentViewToLayout(contentView);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        if(TextUtils.isEmpty(msgEntity.getKeyword()))
            itemView.setVisibility(View.GONE);
        else{
            itemView.setVisibility(View.VISIBLE);
            textView.setText(msgEntity.getKeyword());
        }

        // The re-edit view is reset on each bind because holders are reused; it becomes visible
        // again only if the checks below pass.
        reeditView.setVisibility(View.GONE);

        // Any failure here is swallowed and leaves re-edit hidden, such as missing extra info, a
        // parse error or a null sender or login. The Throwable catch also covers errors, not only
        // exceptions.
        try {
            // 重新编辑
            JSONObject originMsgJson = msgEntity.getLocalExtraInfo();
            final MessageModel originMsg = new MessageModel();
            originMsg.loadFromJSONObject(originMsgJson);
            // Re-edit is offered only if the revoked message's sender id equals the current user's
            // id and its type is plain text.
            if(originMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())
                    && originMsg.getMsgType() == BaseMessageModel.MSG_TYPE_TEXT){
                // The text is captured now, so a later tap sends the content of this bind.
                final String reeditText = originMsg.getContent();
                reeditView.setVisibility(View.VISIBLE);
                reeditView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Local receivers of ACTION_MSG_REEDIT get the original text under the
                        // "content" key.
                        Intent intent = new Intent(CommonStatic.ACTION_MSG_REEDIT);
                        intent.putExtra("content", reeditText);
                        BaseApplication.Instance.sendLocalBroadcast(intent);
                    }
                });
            }
        } catch (Throwable e) {
        }

    }

    @Override
    protected boolean canOpenSelectMode() {
        return false;
    }

    @Override
    protected boolean canOpenMenuMode() {
        return false;
    }
}
