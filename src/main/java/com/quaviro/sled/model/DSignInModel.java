/*
 * Holds one check-in record: who checked in and when, a position given as longitude and latitude
 * strings, an address, a description, images, the receivers of the check-in and of messages, and
 * two flags for visibility and blog publishing. It is a plain bean of getter and setter pairs over
 * protected fields and defines no queries of its own. It extends DBFlow's BaseModel and implements
 * Serializable, so a whole record can be written with Java serialization.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;

public class DSignInModel extends BaseModel implements Serializable{
	/**
	 * Pinned so that serialized forms stay readable after fields change, as long as this value is
	 * kept. Changing it makes previously serialized objects fail to load.
	 */
	private static final long serialVersionUID = -3400774619311087965L;

	/**
	 * Protected rather than private, so subclasses and classes in this package can read and set
	 * these fields directly, bypassing the accessors.
	 */
	protected String checkinInfoId;
    protected String checkinUserId;
    protected String checkinUserName;
    protected Date checkinTime;
    /**
     * Kept as strings, so nothing here parses or range-checks the coordinates.
     */
    protected String longitude;
    protected String latitude;
    protected String address;
    protected String description;
    protected String images;
    protected String checkinReceivers;
    protected String checkinReceiversName;
    protected String messageReceivers;
    /**
     * Both flags are false until set.
     */
    protected boolean isPublic;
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


    public Date getCheckinTime() {
        return checkinTime;
    }


    public void setCheckinTime(Date checkinTime) {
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


    public boolean isPublic() {
        return isPublic;
    }


    /**
     * The pair is named isPublic and setPublic, which is the bean naming for a boolean property
     * called public.
     */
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
