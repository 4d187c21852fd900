package com.quaviro.sled.model;

/**
 * A device bound to the account.
 */
public class DDeviceModel {
    protected String device_model;

    public String getDevice_model() {
        return device_model;
    }
}
