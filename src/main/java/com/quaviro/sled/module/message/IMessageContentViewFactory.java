package com.quaviro.sled.module.message;

import android.content.Context;

/**
 * Makes the content view for a message type (7 location, 96 mixed), or null for other types.
 */
public interface IMessageContentViewFactory {
    IMessageContentView createMessageContentView(Context context, int msgType);
}
