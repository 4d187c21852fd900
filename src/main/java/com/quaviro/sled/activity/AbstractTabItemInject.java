package com.quaviro.sled.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * What a screen does as an item of the tab screen: back leaves the app to the background instead
 * of closing the tab. The last one that came into view is kept.
 */
public class AbstractTabItemInject {
    protected static AbstractTabItemInject lastTabItemInject;

    protected Activity activity;

    public AbstractTabItemInject(Activity activity) {
        this.activity = activity;
    }

    public static void setLastTabItemInject(AbstractTabItemInject tabItemInject) {
        lastTabItemInject = tabItemInject;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onCreateOptionsMenu(Menu menu) {
    }

    public void onBackPressed() {
        activity.moveTaskToBack(true);
    }
}
