package com.quaviro.message.view.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.VoiceMessageContent;
import com.quaviro.sled.utils.ChatVoicePlayer;

/**
 * Voice message (type 6): shows its length; a tap plays it (the local file, else its download
 * address) and marks it played, a second tap stops it.
 */
public class VoiceMessageViewHolder extends MessageOrientationBubbleViewHolder {

    protected static String playingMsgId;
    protected TextView textView;

    public VoiceMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        textView = (TextView) layoutInflater.inflate(R.layout.chat_msg_content_text, null);
        setContentView(textView);
        textView.setOnLongClickListener(defaultLongClickListener);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        VoiceMessageContent content = (VoiceMessageContent) msgEntity.getMessageContent();
        String mark = msgEntity.getMsgId().equals(playingMsgId) ? "\u25A0 " : "\u25B6 ";
        textView.setText(mark + content.getTimeLong() + "\"" + (isReceiver && !msgEntity.isPlayed() ? " \u2022" : ""));
    }

    protected void play() {
        final String msgId = msgEntity.getMsgId();
        if (msgId.equals(playingMsgId)) {
            ChatVoicePlayer.getInstance().stopVoice();
            return;
        }
        VoiceMessageContent content = (VoiceMessageContent) msgEntity.getMessageContent();
        String source = !TextUtils.isEmpty(msgEntity.getFilePath()) ? msgEntity.getFilePath() : content.getDownloadUrl();
        try {
            // set first: a clip that cannot be played ends at once, and its listener clears this
            playingMsgId = msgId;
            // the chat's one voice player: speaker or earpiece, as the settings and the proximity sensor say
            ChatVoicePlayer.getInstance().playVoice(source, new ChatVoicePlayer.OnVoicePlayCompleteListener() {
                @Override
                public void voicePlayComplete(String path) {
                    if (msgId.equals(playingMsgId))
                        playingMsgId = null;
                    refresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            playingMsgId = null;
        }
        if (!msgEntity.isPlayed()) {
            msgEntity.setPlayed(true);
            msgEntity.save();
        }
        sendReadedWhenReceiver();
        refresh();
    }
}
