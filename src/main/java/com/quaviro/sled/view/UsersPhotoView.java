/*
 * Shows several user photos by giving IconArrayView an image action that loads each item's photo
 * through the contact API. Each data item's toString() is used as the user id.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

public class UsersPhotoView extends IconArrayView {

    public UsersPhotoView(Context context) {
        super(context);
    }

    public UsersPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsersPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        // super.initialize() runs first, and the action is assigned after it.
        super.initialize();
        // Called with one data item and its ImageView.
        this.imageAction = new Method.Action2<Object, ImageView>() {

            @Override
            public void invoke(Object userId, ImageView iv) {
                ModuleApiManager.getContactApi().setUserPhoto(iv, userId.toString());

            }
        };
    }

    public void setUserIds(String... userIds) {
        // Passes the String array on as Object[] items. Each item later reaches the action above,
        // which calls toString() on it.
        this.setData((Object[]) userIds);
    }
}
