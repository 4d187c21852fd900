package com.quaviro.sled.module.message;

import com.google.gson.JsonArray;

/**
 * Mixed text and picture content: a JSON array of items, each with msg_type and its content.
 */
public interface IMixMessageContent extends IMessageContent {
    JsonArray getContentJson();
}
