/*
 * Pairs two lists of BlogProjectTopicModel, one for projects and one for topics, as a single
 * serializable value.
 */
package com.quaviro.sled.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlogSquareHomePageModel implements Serializable {
    /**
     * Both lists start empty rather than null, so a fresh instance can be iterated before any
     * setter runs; the setters replace the list reference without copying it.
     */
    public List<BlogProjectTopicModel> projectModel = new ArrayList<>();
    public List<BlogProjectTopicModel> topicModel = new ArrayList<>();

    public List<BlogProjectTopicModel> getProjectModel() {
        return projectModel;
    }

    public void setProjectModel(List<BlogProjectTopicModel> projectModel) {
        this.projectModel = projectModel;
    }

    public List<BlogProjectTopicModel> getTopicModel() {
        return topicModel;
    }

    public void setTopicModel(List<BlogProjectTopicModel> topicModel) {
        this.topicModel = topicModel;
    }
}
