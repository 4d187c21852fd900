package com.quaviro.link.model;

import java.io.Serializable;
import android.text.TextUtils;
import com.google.gson.extension.GsonFactory;
import java.util.Date;

/**
 * A team-work process instance.
 */
public class TWProcInstModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String businessDataModel;
    protected String businessType;
    protected int endReason;
    protected String endUserId;
    protected String endUserName;
    protected int revision;
    protected Date startTime;
    protected String starterId;
    protected String starterName;
    protected int status;

    /** businessDataModel arrives as a JSON object, which ModelHelper.fill keeps as its text. */
    public TWBusinessDataModel getBusinessDataModel() {
        return TextUtils.isEmpty(businessDataModel) ? null : GsonFactory.getGson().fromJson(businessDataModel, TWBusinessDataModel.class);
    }

    public String getBusinessType() {
        return businessType;
    }

    public int getEndReason() {
        return endReason;
    }

    public String getEndUserId() {
        return endUserId;
    }

    public String getEndUserName() {
        return endUserName;
    }

    public int getRevision() {
        return revision;
    }

    public Date getStartTime() {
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
