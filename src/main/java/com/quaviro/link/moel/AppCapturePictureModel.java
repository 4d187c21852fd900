package com.quaviro.link.moel;

/**
 * A screenshot of an app in the app market.
 */
public class AppCapturePictureModel {
    protected String bigImagePath;

    public String getBigImagePath() {
        return bigImagePath;
    }
}
