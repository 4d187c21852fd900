package com.quaviro.sled.model;

/**
 * A guide (splash) image shown between its start and end time.
 */
public class GuideImgModule {
    protected String endTime;
    protected String imgPath;
    protected String startTime;

    public String getEndTime() {
        return endTime;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getStartTime() {
        return startTime;
    }
}
