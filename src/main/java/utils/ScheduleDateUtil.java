package utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Day-based comparisons and texts of the schedule lists. */
public class ScheduleDateUtil {
    public static String getDataStr(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The weekday's name, counting Monday as 1 and Sunday as 7. */
    public static String getWeek(int week) {
        int calendarDay = week % 7 + 1; // Calendar.SUNDAY is 1, MONDAY 2, ...
        return DateFormatSymbols.getInstance().getWeekdays()[calendarDay];
    }

    /** year * 1000 + day of year: equal for two times of one day, and growing with the days. */
    protected static int dayKey(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTheSameDay(long time1, long time2) {
        return dayKey(new Date(time1)) == dayKey(new Date(time2));
    }

    /** Whether date falls on the day of today. */
    public static boolean isInToday(Date date, Date today) {
        return dayKey(date) == dayKey(today);
    }

    /** Whether date falls on a day before the day of today. */
    public static boolean isBeforeToday(Date date, Date today) {
        return dayKey(date) < dayKey(today);
    }

    /** Whether date falls on a day after the day of today. */
    public static boolean isAfterToday(Date date, Date today) {
        return dayKey(date) > dayKey(today);
    }

    /** Whether time falls in the current year. */
    public static boolean isInTheYear(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
