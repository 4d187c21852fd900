/*
 * A view filled from a JSON string that accepts layout parameters.
 */
package com.quaviro.sled.module;

import android.view.ViewGroup;

public interface IBlogItemView {
    void setModelByJsonString(String jsonStr);
    void setLayoutParams(ViewGroup.LayoutParams layoutParams);
}
