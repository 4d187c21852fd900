/*
 * Sets the default format of this datetime form item to a 24-hour hour:minute pattern.
 */
package com.quaviro.sled.model.form;

import java.text.SimpleDateFormat;

public class TimeFormItemModel extends DatetimeFormItemModel {
    @Override
    protected SimpleDateFormat getDefaultDateFormat() {
        return new SimpleDateFormat("HH:mm");
    }
}
