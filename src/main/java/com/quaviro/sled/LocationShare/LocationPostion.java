package com.quaviro.sled.LocationShare;

/**
 * One member of a real-time location share as the sharing screen shows it: who, and where the
 * member was last seen.
 */
public class LocationPostion {
    private String userId;
    private String userName;
    private double latitude;
    private double longitude;

    public LocationPostion(String userId, String userName, double latitude, double longitude) {
        this.userId = userId;
        this.userName = userName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
