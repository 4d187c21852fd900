package com.quaviro.link.model;

/**
 * A team-work process instance.
 */
public class TWProcInstModel {
    protected TWBusinessDataModel businessDataModel;
    protected String businessType;
    protected String endReason;
    protected String endUserId;
    protected String endUserName;
    protected String revision;
    protected String startTime;
    protected String starterId;
    protected String starterName;
    protected int status;

    public TWBusinessDataModel getBusinessDataModel() {
        return businessDataModel;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getEndReason() {
        return endReason;
    }

    public String getEndUserId() {
        return endUserId;
    }

    public String getEndUserName() {
        return endUserName;
    }

    public String getRevision() {
        return revision;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStarterId() {
        return starterId;
    }

    public String getStarterName() {
        return starterName;
    }

    public int getStatus() {
        return status;
    }
}
