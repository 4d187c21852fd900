// Stand-in for DBFlow 3.x's Model: a row that saves, updates, inserts and deletes itself.
package com.raizlabs.android.dbflow.structure;

public interface Model {
    void save();

    void delete();

    void update();

    void insert();

    boolean exists();
}
