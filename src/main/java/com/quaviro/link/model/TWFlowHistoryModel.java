package com.quaviro.link.model;

import java.io.Serializable;
import android.text.TextUtils;
import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.db.ModelHelper;
import java.util.Date;
import org.json.JSONArray;

import java.util.List;

/**
 * One step of a team-work flow's history, with its countersigns and parallel steps.
 */
public class TWFlowHistoryModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String actTitle;
    protected String assigneeId;
    protected String assigneeName;
    protected String businessDataModel;
    protected String countersignList;
    protected String countersigns;
    protected String creatorName;
    protected int endReason;
    protected Date endTime;
    protected String siblingList;
    protected int status;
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

    /** The list arrives as a JSON array, which ModelHelper.fill keeps as its text. */
    protected static List<TWFlowHistoryModel> parseList(String json) {
        try {
            return TextUtils.isEmpty(json) ? null : ModelHelper.jsonArrayToList(new JSONArray(json), TWFlowHistoryModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** businessDataModel arrives as a JSON object, which ModelHelper.fill keeps as its text. */
    public TWBusinessDataModel getBusinessDataModel() {
        return TextUtils.isEmpty(businessDataModel) ? null : GsonFactory.getGson().fromJson(businessDataModel, TWBusinessDataModel.class);
    }

    public List<TWFlowHistoryModel> getCountersignList() {
        return parseList(countersignList);
    }

    public String getCountersigns() {
        return countersigns;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getEndReason() {
        return endReason;
    }

    public Date getEndTime() {
        return endTime;
    }

    public List<TWFlowHistoryModel> getSiblingList() {
        return parseList(siblingList);
    }

    public int getStatus() {
        return status;
    }

    public String getUserComment() {
        return userComment;
    }

    public boolean isContersignCompleted() {
        return contersignCompleted;
    }
}
