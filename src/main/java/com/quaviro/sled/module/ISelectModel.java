/*
 * Lets a model draw its own avatar into a supplied ImageView.
 */
package com.quaviro.sled.module;

import android.widget.ImageView;

public interface ISelectModel {
    void setAvatar(ImageView avatarView);
}
