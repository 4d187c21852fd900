/*
 * Holds S3 storage settings: an id, external and internal network values, a bucket name, an
 * encryption setting and a directConnection flag, with plain getters and setters. Gson maps each
 * field by its own name, except s3Encrypt.
 */
package com.quaviro.sled.model;

import com.google.gson.annotations.SerializedName;

/**
 * S3 内外网配置model
 */

public class S3ConfigModel {
    protected String id;
    protected String extranet;
    protected String intranet;
    protected String bucketName;
    /**
     * In JSON this field is read and written under the key "encrypt", so renaming the Java field
     * does not change the JSON, but changing this annotation does.
     */
    @SerializedName("encrypt")
    protected String s3Encrypt;
    /**
     * A primitive, so it stays false when the JSON omits it.
     */
    protected boolean directConnection;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExtranet() {
        return extranet;
    }

    public void setExtranet(String extranet) {
        this.extranet = extranet;
    }

    public String getIntranet() {
        return intranet;
    }

    public void setIntranet(String intranet) {
        this.intranet = intranet;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getS3Encrypt() {
        return s3Encrypt;
    }

    public void setS3Encrypt(String s3Encrypt) {
        this.s3Encrypt = s3Encrypt;
    }

    public boolean isDirectConnection() {
        return directConnection;
    }

    public void setDirectConnection(boolean directConnection) {
        this.directConnection = directConnection;
    }
}
