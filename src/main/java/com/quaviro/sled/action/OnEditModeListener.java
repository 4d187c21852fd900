/*
 * Adds add and remove events to the edit-mode callbacks; each event carries the view, position and
 * typed item.
 */
package com.quaviro.sled.action;

import android.view.View;

public interface OnEditModeListener<T> extends OnEditModeEventListener {

    void onAdd(View view, int position, T data);

    void onRemove(View view, int position, T data);

}
