package com.quaviro.sled.view;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Pickers of a date and/or a time, as the format shows them: a date picker when the pattern has a year, month
 * or day, a time picker when it has hours or minutes. Type 0 (a birthday) picks the date alone.
 */
public class DatetimePickerView extends LinearLayout {
    public static final int TYPE_DATE_ONLY = 0;

    protected DatePicker datePicker;
    protected TimePicker timePicker;
    protected final Calendar calendar = Calendar.getInstance();

    public DatetimePickerView(Context context, Date date, SimpleDateFormat format) {
        this(context, -1, date, format);
    }

    public DatetimePickerView(Context context, int type, Date date, SimpleDateFormat format) {
        super(context);
        setOrientation(VERTICAL);
        calendar.setTime(date == null ? new Date() : date);
        String pattern = format == null ? "yyyy-MM-dd HH:mm" : format.toPattern();
        boolean hasDate = pattern.matches(".*[yMd].*");
        boolean hasTime = type != TYPE_DATE_ONLY && pattern.matches(".*[Hhkm].*");
        if (hasDate || !hasTime) {
            datePicker = new DatePicker(context);
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            addView(datePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (hasTime) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(!pattern.contains("h"));
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            addView(timePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The date given, changed by what the pickers show (seconds dropped when time is picked). */
    public Date getSelectedDate() {
        Calendar result = (Calendar) calendar.clone();
        if (datePicker != null)
            result.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            result.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            result.set(Calendar.MINUTE, timePicker.getMinute());
            result.set(Calendar.SECOND, 0);
            result.set(Calendar.MILLISECOND, 0);
        }
        return result.getTime();
    }
}
