package com.quaviro.utils.activity;

/** A fragment that handles the back key; true when it has. */
public interface IBackPressListener {
    boolean onBackPress();
}
