/*
 * Date-only variant of the datetime field, which uses a year-month-day pattern when no "format"
 * parameter is given.
 */
package com.quaviro.sled.model.form;

import java.text.SimpleDateFormat;

public class DateFormItemModel extends DatetimeFormItemModel {
    
    @Override
    protected SimpleDateFormat getDefaultDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

}
