/*
 * Contract for views that fill themselves from a message and its JSON.
 */
package com.quaviro.sled.ui.linear;

import com.quaviro.sled.model.DMessageModel;

import org.json.JSONObject;

public interface ILinearView {
    void render(DMessageModel msgModel, JSONObject data);
}
