package com.dalrobex.pclient;

import android.app.Application;

/** Finds a resource of the host app by its type and name (0 when there is none). */
public class MResource {
    public static int getIdByName(Application application, String className, String name) {
        return application.getResources().getIdentifier(name, className, application.getPackageName());
    }
}
