// Stand-in for Caldroid's CaldroidListener (the served AAR is built on the old support library).
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

    public abstract void onSelectDate(Date date, View view);

    /** month is 1-based. */
    public void onChangeMonth(int month, int year) {
    }
}
