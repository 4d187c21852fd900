/*
 * Describes one sign-in (check-in) record stored in the ActiveAndroid table "SignIn". It holds the
 * user, time, coordinates, address, description, images, receivers and visibility flags. The class
 * has only plain getters and setters, with no checks or conversions.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * 签到信息。
 */
@Table(name = "SignIn")
public class SignInModel extends Model implements Serializable {

    /**
     * A fixed serialization id keeps Java-serialized copies readable after changes to the class
     * that leave the fields compatible.
     */
    private static final long serialVersionUID = -3400774619311087965L;

    /**
     * 签到信息ID。
     */
    @Column(name = "checkinInfoId")
    protected String checkinInfoId;

    /**
     * 签到用户ID。
     */
    @Column(name = "checkinUserId")
    protected String checkinUserId;

    /**
     * 签到用户姓名。
     */
    @Column(name = "checkinUserName")
    protected String checkinUserName;

    /**
     * 签到时间。
     */
    @Column(name = "checkinTime")
    protected Date checkinTime;

    /**
     * 经度。
     */
    @Column(name = "longitude")
    protected String longitude;

    /**
     * 纬度。
     */
    @Column(name = "latitude")
    protected String latitude;

    /**
     * 位置。
     */
    @Column(name = "address")
    protected String address;

    /**
     * 签到文字说明。
     */
    @Column(name = "description")
    protected String description;

    /**
     * 签到图片。
     */
    @Column(name = "images")
    protected String images;

    /**
     * 签到接收人ID。
     */
    @Column(name = "checkinReceivers")
    protected String checkinReceivers;

    /**
     * 接收人名
     */
    @Column(name = "checkinReceiversName")
    protected String checkinReceiversName;

    /**
     * 通知对象。
     */
    @Column(name = "messageReceivers")
    protected String messageReceivers;

    /**
     * 是否公开。
     */
    @Column(name = "isPublic")
    protected boolean isPublic;

    /**
     * 发布到广场圈子。
     */
    @Column(name = "publishToBlog")
    protected boolean publishToBlog;

    public String getCheckinInfoId() {
        return checkinInfoId;
    }

    public void setCheckinInfoId(String checkinInfoId) {
        this.checkinInfoId = checkinInfoId;
    }

    public String getCheckinUserId() {
        return checkinUserId;
    }

    public void setCheckinUserId(String checkinUserId) {
        this.checkinUserId = checkinUserId;
    }

    public String getCheckinUserName() {
        return checkinUserName;
    }

    public void setCheckinUserName(String checkinUserName) {
        this.checkinUserName = checkinUserName;
    }

    /**
     * Returns the stored Date object itself, so changing it from outside also changes this model.
     */
    public Date getCheckinTime() {
        return checkinTime;
    }

    public void setCheckinTime(Date checkinTime) {
        this.checkinTime = checkinTime;
    }

    /**
     * Longitude and latitude are kept as strings. Nothing here parses them or checks their range.
     */
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * All images are kept in a single string. Nothing here splits it or checks its format.
     */
    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    /**
     * Receiver ids and receiver names live in separate fields, checkinReceivers and
     * checkinReceiversName. Nothing here keeps the two in step.
     */
    public String getCheckinReceivers() {
        return checkinReceivers;
    }

    public void setCheckinReceivers(String checkinReceivers) {
        this.checkinReceivers = checkinReceivers;
    }

    public String getMessageReceivers() {
        return messageReceivers;
    }

    public void setMessageReceivers(String messageReceivers) {
        this.messageReceivers = messageReceivers;
    }

    /**
     * The getter isPublic pairs with the setter setPublic, so bean tools see the property as
     * "public".
     */
    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public boolean isPublishToBlog() {
        return publishToBlog;
    }

    public void setPublishToBlog(boolean publishToBlog) {
        this.publishToBlog = publishToBlog;
    }

    public String getCheckinReceiversName() {
        return checkinReceiversName;
    }

    public void setCheckinReceiversName(String checkinReceiversName) {
        this.checkinReceiversName = checkinReceiversName;
    }
}
