package com.quaviro.sled.tcp.link;

import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.tcp.link.encrypt.IMessageEncryptor;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.tcp.link.send.EnsureSuccessSendPackage;
import com.quaviro.sled.util.Method;

/**
 * The message link as the app reaches it through {@link MessageService#getClient()}: start and
 * stop, send and receive messages, receipts and read instructions, and the link's state.
 *
 * @param <T> the kind of package the link queues
 */
public interface ILinkMessageClient<T> {

    /** States of the link as the app shows them: no socket, connecting, verified by the server. */
    enum ConnectionState {
        UnConnect, Connecting, ServerOk
    }

    void start();

    void stopRun();

    boolean isStopped();

    void reconnect();

    void sendHeartbeat();

    void sendPackage(T pkg);

    ConnectionState getConnectionState();

    long getCurrentServerTime();

    IMessageEncryptor getMessageEncryptor();

    void logout(Method.Action cbSuccess, Method.Action cbFail);

    BaseMessageModel createMsgModel(String talkCompany, String talkId, String talkName, int talkType, int msgType, String content);

    void receiveMessage(BaseMessageModel msg) throws Exception;

    void sendDMessage(DMessageModel msg, Method.Action1<MessageReceiptModel> cbSuccess, Method.Action1<MessageReceiptModel> cbFail);

    void deleteMessage(String msgId);

    void cancelMessage(BaseMessageModel msg, Method.Action cbSuccess, Method.Action1<String> cbFail);

    void revokeMessage(BaseMessageModel msg, Method.Action cbSuccess, Method.Action1<String> cbFail);

    void sendMessageReply(String msgId);

    void sendMessageReadedInstruct(MessageReadedInstructModel messageReadedInstructModel);

    void sendEnsureSuccessPackage(EnsureSuccessSendPackage pkg);
}
