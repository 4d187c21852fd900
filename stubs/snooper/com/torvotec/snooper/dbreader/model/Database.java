// Stand-in for AndroidSnooper's Database model: one of the app's databases.
package com.torvotec.snooper.dbreader.model;

public class Database {
    public final String name;

    public Database(String name) {
        this.name = name;
    }
}
