package com.quaviro.sled.module.message;

import android.widget.TextView;

/**
 * The view of a place: the map thumbnail and its address line.
 */
public interface ILocationMessageContentView extends IMessageContentView {
    TextView getAddressView();
}
