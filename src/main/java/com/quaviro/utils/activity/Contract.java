/*
 * Holds the intent extra key that BaseActivity reads to skip transition animations on start and
 * finish.
 */
package com.quaviro.utils.activity;

public class Contract {
    public static final String EXTRA_ACTIVITY_NO_ANIMATION = "EXTRA_ACTIVITY_NO_ANIMATION";
}
