// Stand-in for DBFlow 3.x's @Index: marks an indexed column.
package com.raizlabs.android.dbflow.annotation;

public @interface Index {
}
