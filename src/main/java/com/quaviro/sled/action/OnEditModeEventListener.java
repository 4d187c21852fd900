/*
 * Callbacks for entering and leaving edit mode and for querying whether it is active.
 */
package com.quaviro.sled.action;

public interface OnEditModeEventListener {

    void onStartEditMode();

    void onFinishEditMode();

    boolean isEditingMode();

}
