// Stand-in for DBFlow's StringSelect of this project: SELECT of a column list written as SQL.
package com.raizlabs.android.dbflow.sql.language;

public class StringSelect extends Select {
    public StringSelect(String columns) {
        super(columns);
    }
}
