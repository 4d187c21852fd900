// Stand-in for DBFlow 3.x's @PrimaryKey: marks a primary key column.
package com.raizlabs.android.dbflow.annotation;

public @interface PrimaryKey {
}
