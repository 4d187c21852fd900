package com.quaviro.link.model;

/**
 * A category (source module) of microblog posts that the list can be filtered by.
 */
public class BlogProjectCategoryModel {
    /**
     * The entry that filters nothing.
     */
    public static final BlogProjectCategoryModel ALL = new BlogProjectCategoryModel("All", null);

    protected String name;
    protected String entityName;

    public BlogProjectCategoryModel() {
    }

    public BlogProjectCategoryModel(String name, String entityName) {
        this.name = name;
        this.entityName = entityName;
    }

    public String getName() {
        return name;
    }

    public String getEntityName() {
        return entityName;
    }
}
