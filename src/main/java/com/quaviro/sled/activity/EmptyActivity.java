/*
 * An activity with no members of its own; all behaviour comes from CMBaseActivity.
 */
package com.quaviro.sled.activity;

public class EmptyActivity extends CMBaseActivity {

}
