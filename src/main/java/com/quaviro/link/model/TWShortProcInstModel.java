package com.quaviro.link.model;

import java.io.Serializable;
import android.text.TextUtils;
import com.google.gson.extension.GsonFactory;

import java.util.Date;

/**
 * A team-work process instance as the lists show it.
 */
public class TWShortProcInstModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String actName;
    protected String businessDataModel;
    protected String endUserId;
    protected String endUserName;
    protected String id;
    protected Date processTime;
    protected Date startTime;
    protected String starterId;
    protected String starterName;
    protected int status;
    protected String title;
    protected int todoType;

    public String getActName() {
        return actName;
    }

    /** businessDataModel arrives as a JSON object, which ModelHelper.fill keeps as its text. */
    public TWBusinessDataModel getBusinessDataModel() {
        return TextUtils.isEmpty(businessDataModel) ? null : GsonFactory.getGson().fromJson(businessDataModel, TWBusinessDataModel.class);
    }

    public String getEndUserId() {
        return endUserId;
    }

    public String getEndUserName() {
        return endUserName;
    }

    public String getId() {
        return id;
    }

    public Date getProcessTime() {
        return processTime;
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

    public String getTitle() {
        return title;
    }

    public int getTodoType() {
        return todoType;
    }
}
