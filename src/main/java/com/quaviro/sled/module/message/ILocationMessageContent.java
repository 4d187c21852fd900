package com.quaviro.sled.module.message;

/**
 * A place: its address, where it comes from, and its coordinates.
 */
public interface ILocationMessageContent extends IMessageContent {
    String getAddr();

    String getFrom();

    double getLatitude();

    double getLongitude();
}
