package com.quaviro.sled.module.message;

import android.view.View;

/**
 * A view that shows one kind of message content.
 */
public interface IMessageContentView {
    void setMessageContent(IMessageContent messageContent);

    View getView();
}
