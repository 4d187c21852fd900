package com.quaviro.link.model;

import java.util.Date;

/**
 * A team-work process instance as the lists show it.
 */
public class TWShortProcInstModel {
    protected String actName;
    protected String businessDataModel;
    protected String endUserId;
    protected String endUserName;
    protected String id;
    protected String processTime;
    protected Date startTime;
    protected String starterId;
    protected String starterName;
    protected int status;
    protected String title;
    protected int todoType;

    public String getActName() {
        return actName;
    }

    public String getBusinessDataModel() {
        return businessDataModel;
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

    public String getProcessTime() {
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
