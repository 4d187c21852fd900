package com.quaviro.sled.dao;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.RandomGUID;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Operations on stored messages shared by the message service, the processors and the light
 * apps.
 */
public class MessageOperateApi {

    /**
     * Told of each read instruction to send to the server (the message service queues it).
     */
    public static Method.Action1<MessageReadedInstructModel> messageReadedInstructAddedListener;

    public static MessageModel getMessageByMsgId(String msgId) {
        return new Select().from(MessageModel.class).where("msg_id=?", msgId).executeSingle();
    }

    /**
     * Renames the conversation talkWithId in its stored messages.
     */
    public static void updateMsgTalkWithName(String talkWithId, String talkWithName) {
        new Update(MessageModel.class).set("talk_with_name=?", talkWithName).where("talk_with_id=?", talkWithId).execute();
    }

    /**
     * Records that the received messages of msgs were read: one read instruction per conversation,
     * up to its newest message, handed to the listener.
     */
    public static void handleMessageReadedListenerWithMsgs(List<DMessageModel> msgs) {
        Map<String, DMessageModel> newestByTalk = new LinkedHashMap<>();
        Map<String, StringBuilder> idsByTalk = new LinkedHashMap<>();
        for (DMessageModel msg : msgs) {
            if (!msg.isReceived())
                continue;
            String key = msg.getTalkWithType() + ":" + msg.getTalkWithId();
            DMessageModel newest = newestByTalk.get(key);
            if (newest == null || time(msg) > time(newest))
                newestByTalk.put(key, msg);
            StringBuilder ids = idsByTalk.get(key);
            if (ids == null)
                idsByTalk.put(key, ids = new StringBuilder());
            else
                ids.append(',');
            ids.append(msg.getMsgId());
        }
        for (Map.Entry<String, DMessageModel> entry : newestByTalk.entrySet()) {
            DMessageModel msg = entry.getValue();
            MessageReadedInstructModel instruct = MessageReadedInstructModel.find(msg.getTalkWithType(), msg.getTalkWithId());
            if (instruct == null) {
                instruct = new MessageReadedInstructModel();
                instruct.setTalkWithType(msg.getTalkWithType());
                instruct.setTalkWithId(msg.getTalkWithId());
            } else if (instruct.getLastSendTime() > time(msg)) {
                continue;
            }
            // The instruction is a message of its own: with the read message's id it would pass for that message again.
            instruct.setMsgId(new RandomGUID().valueAfterMD5);
            instruct.setLastSendTime(time(msg));
            instruct.setIsSended(false);
            instruct.setMsgSendToId(msg.getToId());
            instruct.setMsgSendToName(msg.getToName());
            instruct.setMsgSendToType(msg.getToType());
            instruct.setMsgSendToCompany(msg.getToCompany());
            instruct.setReadMsgIds(idsByTalk.get(entry.getKey()).toString());
            if (messageReadedInstructAddedListener != null)
                messageReadedInstructAddedListener.invoke(instruct);
            else
                instruct.save();
        }
    }

    protected static long time(DMessageModel msg) {
        return msg.getSendTime() == null ? 0 : msg.getSendTime().getTime();
    }
}
