// Stand-in for the Baidu location SDK's LocationClientOption: the options the stand-in client uses
// (coordinate type, GPS, address, scan or auto-notify interval); the others are accepted and kept.
package com.baidu.location;

public class LocationClientOption {
    String coorType = "gcj02";
    boolean openGps;
    boolean needAddress;
    int scanSpan;
    int priority;
    int timeOut;
    String serviceName;
    boolean disableCache, needLocationDescribe, needPoiList, locationNotify, ignoreCacheException,
            ignoreKillProcess, needAltitude, needDeviceDirect;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        needAddress = "all".equals(addrType);
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Notifies every minTimeInterval ms while started. */
    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) {
        scanSpan = minTimeInterval;
    }

    public void setOpenAutoNotifyMode() {
        setOpenAutoNotifyMode(3000, 0, 1);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void disableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needPoiList = need;
    }

    public void setLocationNotify(boolean notify) {
        locationNotify = notify;
    }

    public void SetIgnoreCacheException(boolean ignore) {
        ignoreCacheException = ignore;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        ignoreKillProcess = ignore;
    }

    public void setIsNeedAltitude(boolean need) {
        needAltitude = need;
    }

    public void setNeedDeviceDirect(boolean need) {
        needDeviceDirect = need;
    }
}
