package com.quaviro.sled.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An item of the unified to-do list: its title, creator, source system and urgency (degree 0, 1
 * or 2), its status (2 may be dealt with at once when quickDeal is set), when it was created and
 * ended, and the action (JSON, keyed by platform) that opens it.
 */
public class UnityTodoModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String title;
    protected String creatorName;
    protected String source;
    protected int degree;
    protected int status;
    protected boolean quickDeal;
    protected String action;
    protected Date createdTime;
    protected Date endTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getSource() {
        return source;
    }

    public int getDegree() {
        return degree;
    }

    public int getStatus() {
        return status;
    }

    public boolean isQuickDeal() {
        return quickDeal;
    }

    public String getAction() {
        return action;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
