package com.quaviro.link.model;

import java.io.Serializable;

import java.util.Date;

/**
 * A team-work to-do task.
 */
public class TWTodoTaskModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String actName;
    protected String creatorId;
    protected String creatorName;
    protected String id;
    protected String notifyId;
    protected Date startTime;
    protected String title;
    protected int todoType;

    public String getActName() {
        return actName;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getId() {
        return id;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public int getTodoType() {
        return todoType;
    }
}
