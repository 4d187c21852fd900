package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A user label (a named set of users) that a post can be made visible to.
 */
public class LabelModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String name;

    public LabelModel() {
    }

    public LabelModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
