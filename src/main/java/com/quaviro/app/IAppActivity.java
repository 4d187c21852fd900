/*
 * Gives access to the app model of an activity that hosts an app.
 */
package com.quaviro.app;

public interface IAppActivity {
    IAppModel getAppModel();
}
