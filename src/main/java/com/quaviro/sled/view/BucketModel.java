package com.quaviro.sled.view;

/** A folder of pictures on the device: its id, name, the picture that stands for it and how many it holds. */
public class BucketModel {
    public int bucketId;
    public String bucketName;
    public String bucketUrl;
    public int count;

    public BucketModel(int bucketId, String bucketName, String bucketUrl) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.bucketUrl = bucketUrl;
    }
}
