package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.CalendarConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.SqlDateConverter;

/**
 * The databases declared with @Database that FlowManager.init(Context) opens: the app container's
 * plugins_db (the per-user and global databases have holders of their own).
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
    public GeneratedDatabaseHolder() {
        typeConverters.put(Boolean.class, new BooleanConverter());
        typeConverters.put(java.util.Calendar.class, new CalendarConverter());
        typeConverters.put(java.util.Date.class, new DateConverter());
        typeConverters.put(java.sql.Date.class, new SqlDateConverter());
        new AppContainerDatabaseplugins_db_Database(this);
    }
}
