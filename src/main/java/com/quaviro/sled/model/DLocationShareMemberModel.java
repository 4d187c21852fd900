package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A member of a location-sharing session with the last position received, stored in the LocationShareMember table.
 */
public class DLocationShareMemberModel extends BaseModel {
    protected String sessionId;
    @PrimaryKey
    protected String userId;
    protected String name;
    protected String eCode;
    protected double longitude;
    protected double latitude;
    protected float compassDegress;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public float getCompassDegress() {
        return compassDegress;
    }

    public void setCompassDegress(float compassDegress) {
        this.compassDegress = compassDegress;
    }
}
