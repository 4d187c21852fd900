/*
 * An ActiveAndroid table row holding one user id in the "userId" column; the getter and setter
 * expose the field named id under user-id names.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ContactRecommend")
public class ContactRecommendModel extends Model {
    @Column(name = "userId")
    protected String id;

    public String getUserId() {
        return id;
    }

    public void setUserId(String userId) {
        this.id = userId;
    }
}
