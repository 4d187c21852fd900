package com.quaviro.link.moel;

/**
 * A featured app of the app market banner.
 */
public class AppHotModel {
    protected String appId;
    protected String imagePath;

    public String getAppId() {
        return appId;
    }

    public String getImagePath() {
        return imagePath;
    }
}
