package com.quaviro.sled.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts. Lists show a date relative to today: the time alone today, "Yesterday" the day before, the month
 * and day within this year, the full date before that.
 */
public class DateUtil {
    public static final String YESTERDAY = "Yesterday";

    protected static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** yyyy-MM-dd */
    public static String dateToStr(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** yyyy-MM-dd HH:mm:ss, the form the server takes. */
    public static String dateToString(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    /** yyyy-MM-dd HH:mm */
    public static String dateToYearMonthDayHourMinuteStr(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /** The day of time (epoch milliseconds) as yyyy-MM-dd, so that two times of one day give equal texts. */
    public static String longToDate(long time) {
        return dateToStr(new Date(time));
    }

    /** The weekday's name after a space, e.g. " Monday". */
    public static String getWeekDay(Date date) {
        return " " + format("EEEE", date);
    }

    /** The current time as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentTime() {
        return dateToString(new Date());
    }

    /** A file name made of the current time to the millisecond: yyyyMMddHHmmssSSS. */
    public static String generateFileName() {
        return format("yyyyMMddHHmmssSSS", new Date());
    }

    /** The current time with milliseconds, for logs: yyyy-MM-dd HH:mm:ss.SSS. */
    public static String generateMillisecondStr() {
        return format("yyyy-MM-dd HH:mm:ss.SSS", new Date());
    }

    /** A duration in seconds as mm:ss (minutes may pass 59). */
    public static String formatDisplayTime(int seconds) {
        if (seconds < 0)
            seconds = 0;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 0 for today, 1 for yesterday, 2 for another day of this year, 3 for another year. */
    protected static int dayDistance(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR))
            return 0;
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR))
            return 1;
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? 2 : 3;
    }

    /**
     * Conversation and message dates: HH:mm today, "Yesterday", MM-dd this year, else yyyy-MM-dd; with
     * withTime the time HH:mm follows the day.
     */
    public static String getDateContent(Date date, boolean withTime) throws ParseException {
        if (date == null)
            throw new ParseException("no date", 0);
        String time = format("HH:mm", date);
        String day;
        switch (dayDistance(date)) {
            case 0:
                return time;
            case 1:
                day = YESTERDAY;
                break;
            case 2:
                day = format("MM-dd", date);
                break;
            default:
                day = dateToStr(date);
        }
        return withTime ? day + " " + time : day;
    }

    public static String getDateContent(long time, boolean withTime) throws ParseException {
        return getDateContent(new Date(time), withTime);
    }

    /** The day alone (or the time today); "" for no date. */
    public static String getDateContent(Date date) {
        try {
            return getDateContent(date, false);
        } catch (ParseException e) {
            return "";
        }
    }

    public static String getDateContent(long time) {
        return getDateContent(new Date(time));
    }

    /** List item times: HH:mm today, "Yesterday HH:mm", MM-dd HH:mm this year, else yyyy-MM-dd HH:mm. */
    public static String displayTimeNew(Date date) {
        if (date == null)
            return "";
        try {
            return getDateContent(date, true);
        } catch (ParseException e) {
            return "";
        }
    }

    /** Check-in times: HH:mm today, else yyyy-MM-dd HH:mm. */
    public static String displayTimeNew1(Date date) {
        if (date == null)
            return "";
        return dayDistance(date) == 0 ? format("HH:mm", date) : dateToYearMonthDayHourMinuteStr(date);
    }

    /** displayTimeNew for a Date, epoch milliseconds or a yyyy-MM-dd HH:mm:ss text; "" for anything else. */
    public static String displayTime1(Object time) {
        if (time instanceof Date)
            return displayTimeNew((Date) time);
        if (time instanceof Number)
            return displayTimeNew(new Date(((Number) time).longValue()));
        if (time instanceof String) {
            try {
                return displayTimeNew(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse((String) time));
            } catch (ParseException e) {
                return "";
            }
        }
        return "";
    }

    public static String showTime(Date date) {
        return displayTimeNew(date);
    }
}
