/*
 * Holds the details of one check-in entry: who checked in and when, coordinates and an address,
 * text and images, the receivers, how widely it is shared, and the device it came from. It is a
 * plain data holder whose getters and setters read and write the protected fields directly, with
 * no checks or conversion.
 */
package com.quaviro.sled.model;

public class DAttendanceModel {
    protected String checkinInfoId;
    protected String checkinUserId;
    protected String checkinUserName;
    /**
     * Boxed Long, so the time can be absent and getCheckinTime may return null. Unboxing it into a
     * long without a check would throw a NullPointerException.
     */
    protected Long checkinTime;
    /**
     * Coordinates are kept as strings exactly as set. Nothing here parses or range-checks them.
     */
    protected String longitude;
    protected String latitude;
    protected String address;
    protected String description;
    protected String images;
    protected String messageReceivers;
    /**
     * Stored as an int rather than a boolean, so the accessor isPublic() returns the raw number
     * instead of true or false.
     */
    protected int isPublic;
    protected boolean publishToBlog;
    protected String checkinReceiversName;
    /**
     * Held by reference: getDevice returns the same object that setDevice stored, so changes made
     * through that object show up here.
     */
    protected DDeviceModel device;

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

    public Long getCheckinTime() {
        return checkinTime;
    }

    public void setCheckinTime(Long checkinTime) {
        this.checkinTime = checkinTime;
    }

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

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getMessageReceivers() {
        return messageReceivers;
    }

    public void setMessageReceivers(String messageReceivers) {
        this.messageReceivers = messageReceivers;
    }

    public int isPublic() {
        return isPublic;
    }

    public void setPublic(int aPublic) {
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

    public DDeviceModel getDevice() {
        return device;
    }

    public void setDevice(DDeviceModel device) {
        this.device = device;
    }
}
