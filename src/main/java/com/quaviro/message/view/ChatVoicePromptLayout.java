/*
 * Shows the prompt overlay that goes with voice recording, made of three panels (recording, failed
 * and cancelled) and one shared text line. Each state method shows exactly one panel, hides the
 * other two and sets the text to match. The state methods share names with the callbacks in
 * ChatVoiceRecorderView.RecordListener. setWave passes the current volume to the microphone wave
 * view inside the overlay.
 */
package com.quaviro.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.ui.ChatMicWave;
import com.quaviro.sled.util.UITools;

public class ChatVoicePromptLayout extends FrameLayout {

    protected View promptLayoutRecording;

    protected View promptLayoutRecordFailed;

    protected View promptLayoutRecordCancel;

    protected TextView promptRecordContent;

    protected ChatMicWave chatMicWave;

    public ChatVoicePromptLayout(Context context) {
        super(context);
        initialize();
    }

    public ChatVoicePromptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ChatVoicePromptLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * All constructors call this. Every lookup depends on the ids inside chat_voice_prompt_layout.
     */
    protected void initialize(){
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.chat_voice_prompt_layout, this);

        promptLayoutRecording = this.findViewById(R.id.chat_prompt_layout_recording);
        promptLayoutRecordFailed = this.findViewById(R.id.chat_prompt_layout_record_failed);
        promptLayoutRecordCancel = this.findViewById(R.id.chat_prompt_layout_record_cancel);
        promptRecordContent = (TextView)this.findViewById(R.id.chat_prompt_record_content);
        chatMicWave = (ChatMicWave) findViewById(R.id.chat_mic_wave);
    }

    /**
     * Shows the caller's message as it is. The text background is left as the last state method
     * set it.
     */
    public void recordeError(String error){
        promptRecordContent.setText(error);
        promptLayoutRecording.setVisibility(View.GONE);
        promptLayoutRecordCancel.setVisibility(View.GONE);
        promptLayoutRecordFailed.setVisibility(View.VISIBLE);
    }

    public void recordeCancel(){
        promptRecordContent.setText(UITools.getLocaleTextResource(R.string.msgctr_chat_release_finger_to_cancel_msg));
        // Only the cancel state gives the text a background; recordeBegin and recording clear it
        // again.
        promptRecordContent.setBackgroundResource(R.drawable.chat_recorder_prompt_content_bg);
        promptLayoutRecording.setVisibility(View.GONE);
        promptLayoutRecordFailed.setVisibility(View.GONE);
        promptLayoutRecordCancel.setVisibility(View.VISIBLE);
    }

    public void recordeBegin(){
        // Does the same work as recording(): the recording panel and the slide-up hint, with no
        // text background.
        promptRecordContent.setText(UITools.getLocaleTextResource(R.string.msgctr_chat_finger_scroll_up_to_cancel_msg));
        promptRecordContent.setBackgroundDrawable(null);

        promptLayoutRecordCancel.setVisibility(View.GONE);
        promptLayoutRecordFailed.setVisibility(View.GONE);
        promptLayoutRecording.setVisibility(View.VISIBLE);
    }

    public void recording() {
        promptRecordContent.setText(UITools.getLocaleTextResource(R.string.msgctr_chat_finger_scroll_up_to_cancel_msg));
        promptRecordContent.setBackgroundDrawable(null);

        promptLayoutRecordCancel.setVisibility(View.GONE);
        promptLayoutRecordFailed.setVisibility(View.GONE);
        promptLayoutRecording.setVisibility(View.VISIBLE);
    }

    public void setWave(final float volume){
        chatMicWave.setWave(volume);
    }
}
