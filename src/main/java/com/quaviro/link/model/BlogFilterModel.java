package com.quaviro.link.model;

import java.util.Date;

/**
 * The filter of the microblog list: keyword, time range and project category.
 */
public class BlogFilterModel {
    protected Date endTime;
    protected String keyword;
    protected BlogProjectCategoryModel projectCategoryModel;
    protected Date startTime;

    public Date getEndTime() {
        return endTime;
    }

    public String getKeyword() {
        return keyword;
    }

    public BlogProjectCategoryModel getProjectCategoryModel() {
        return projectCategoryModel;
    }

    public Date getStartTime() {
        return startTime;
    }
}
