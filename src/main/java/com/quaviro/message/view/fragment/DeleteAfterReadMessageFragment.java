package com.quaviro.message.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.model.message.TextMessageContent;

/**
 * Shows a delete-after-read message once (extra msg); leaving the screen answers RESULT_OK, and
 * the chat then deletes the message.
 */
public class DeleteAfterReadMessageFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.delete_after_read_message_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        DMessageModel msg = (DMessageModel) getActivity().getIntent().getSerializableExtra("msg");
        MessageContent content = msg.getMessageContent();
        CharSequence text = content instanceof TextMessageContent ? ((TextMessageContent) content).getText() : msg.getKeyword();
        ((TextView) findViewById(R.id.text_view)).setText(text);
        getActivity().setResult(Activity.RESULT_OK);
        findViewById(R.id.back_view).setOnClickListener(v -> getActivity().finish());
    }
}
