package com.quaviro.sled.module.message;

/**
 * Content that a message content view shows: a message's content or a collected item's.
 */
public interface IMessageContent {
}
