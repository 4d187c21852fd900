package com.quaviro.link.model;

import java.util.List;

/**
 * One step of a team-work flow's history, with its countersigns and parallel steps.
 */
public class TWFlowHistoryModel {
    protected String actTitle;
    protected String assigneeId;
    protected String assigneeName;
    protected TWBusinessDataModel businessDataModel;
    protected List<TWFlowHistoryModel> countersignList;
    protected String countersigns;
    protected String creatorName;
    protected String endReason;
    protected String endTime;
    protected List<TWFlowHistoryModel> siblingList;
    protected String status;
    protected String userComment;
    protected boolean contersignCompleted;

    public String getActTitle() {
        return actTitle;
    }

    public String getAssigneeId() {
        return assigneeId;
    }

    public String getAssigneeName() {
        return assigneeName;
    }

    public TWBusinessDataModel getBusinessDataModel() {
        return businessDataModel;
    }

    public List<TWFlowHistoryModel> getCountersignList() {
        return countersignList;
    }

    public String getCountersigns() {
        return countersigns;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getEndReason() {
        return endReason;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<TWFlowHistoryModel> getSiblingList() {
        return siblingList;
    }

    public String getStatus() {
        return status;
    }

    public String getUserComment() {
        return userComment;
    }

    public boolean isContersignCompleted() {
        return contersignCompleted;
    }
}
