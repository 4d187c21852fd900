/*
 * Keeps one local calendar per user in the Android calendar provider and mirrors schedule items
 * into it as events with reminders and attendees. The constructor derives the calendar's names
 * from the user name and email. Each event write first resolves the calendar id through
 * getAndAddCalendarAccount, which finds the calendar whose account name matches and creates one
 * when none does. addOrUpdateCalendarEvent writes the event row first and only then its reminder
 * and attendee rows, because both are keyed by the resulting event id and are skipped when that id
 * is not positive. Events are deleted either by id or by matching their fields against a list of
 * items.
 */
package com.quaviro.sled.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.quaviro.sled.bean.ScheduleAttendesData;
import com.quaviro.sled.bean.ScheduleItemBean;
import com.quaviro.sled.model.DUserModel;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * 系统日历的账户、日程、提醒及参与人读写工具类
 */
public class CalendarReminderUtils {
    private static final String TAG = "CalendarReminderUtils";

    private static String CALENDER_URL = "content://com.android.calendar/calendars";
    private static String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * Used only to log event times and to compare them as text with the item's start and end
     * strings. Those strings must therefore use this exact pattern in the device's default time
     * zone.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The constructor replaces these defaults, except the account type. That stays "LOCAL", the
     * calendar provider's type for calendars not tied to a synced account.
     */
    private String CALENDARS_NAME = "时信+";
    private String CALENDARS_ACCOUNT_NAME = "时信+";
    private String CALENDARS_ACCOUNT_TYPE = "LOCAL";
    private String CALENDARS_DISPLAY_NAME = "时信+";

    /**
     * The account name comes from the email, so lookup and deletion find this calendar only when
     * the instance was built with the same email. The user name only affects the calendar's name
     * and display name.
     */
    public CalendarReminderUtils(String username, String email) {
        CALENDARS_NAME = "时信+_" + username;
        CALENDARS_ACCOUNT_NAME = "时信+_" + email;
        CALENDARS_DISPLAY_NAME = "时信+_" + username;
    }

    /**
     * 判断是否有权限
     */
    public boolean isHasCalendarPermission(Context context) {
        // The result is true only when the query succeeds and returns at least one calendar row. A
        // missing permission surfaces as a SecurityException and gives false, and a permitted
        // device with no calendars also gives false.
        boolean result = false;
        Cursor userCursor;
        try {
            userCursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), null,
                    null, null, null);
        } catch (SecurityException e) {
            return false;
        }

        try {
            if (userCursor != null) {
                int count = userCursor.getCount();

                if (count != 0)
                    result = true;
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
        return result;
    }

    /**
     * 检查是否已经添加了账户，如果没有添加先添加一个账户再返回ID，如果已经添加过了，直接返回ID
     */
    @SuppressLint("NewApi")
    private long getAndAddCalendarAccount(Context context) {
        // Looking up first keeps repeated calls from creating a second calendar with the same
        // account name. A value of -1 means no row matched or the query returned null.
        long calendarId = getCalendarAccount(context);
        if (calendarId == -1) {
            calendarId = addCalendarAccount(context);
        }
        return calendarId;
    }

    /**
     * 检查是否存在相应日历账户并返回此账户ID
     */
    @SuppressLint("NewApi")
    private long getCalendarAccount(Context context) {
        Cursor cursor = context.getContentResolver().
                query(Uri.parse(CALENDER_URL), null,
                        null, null, null);
        try {
            if (cursor == null) {//查询返回空值
                return -1;
            }
            long accountId = -1;
            //遍历现有账户，取账户名匹配的账户id返回
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String account_name = cursor.getString(cursor.getColumnIndex(CalendarContract.CalendarEntity.ACCOUNT_NAME));

                // The loop does not stop at the first match, so when account names are duplicated
                // the id of the last matching row is returned.
                if (!TextUtils.isEmpty(CALENDARS_ACCOUNT_NAME) && CALENDARS_ACCOUNT_NAME.equals(account_name)) {
                    accountId = cursor.getLong(cursor.getColumnIndex(CalendarContract.CalendarEntity._ID));
                }

                cursor.moveToNext();
            }

            return accountId;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public boolean deleteCalendarAccout(Context context){
        // Every calendar whose account name equals this instance's account name is deleted.
        // Success is reported only when exactly one row went, so removing two duplicates returns
        // false.
        String selection = CalendarContract.Calendars.ACCOUNT_NAME + "=?";
        String[] selectionArgs = {CALENDARS_ACCOUNT_NAME + ""};
        int num = context.getContentResolver().delete(Uri.parse(CALENDER_URL), selection, selectionArgs);
        return num == 1;
    }
    /**
     * 添加日历账户
     */
    @SuppressLint("NewApi")
    private long addCalendarAccount(Context context) {
        // The calendar takes the device's current default zone, while events written later use a
        // fixed zone ID.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        // The calendar is created visible, with syncing on and owner-level access, so its events
        // show in the system calendar.
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDER_URL);
        // The calendar provider lets only sync adapters insert calendars, so the URI marks the
        // caller as one and names the account and type the new row belongs to.
        calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE).build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // Failure is reported as -1, the same value the lookup uses for "not found".
        return result == null ? -1 : ContentUris.parseId(result);
    }

    public void deleteCalendarEvent(Context context, Long eventId) {
        // The event is deleted by id alone, without resolving the calendar first.
        if (context == null || eventId == null)
            return;
        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), eventId);
        int rows = context.getContentResolver().delete(deleteUri, null, null);
        Log.i(TAG, "#deleteCalendarEvent 删除日程'" + eventId + "' 结果：" + (rows > 0 ? "成功" : "失败"));
        Log.i(TAG, "#deleteCalendarEvent rows = " + rows);

    }

    public void deleteCalendarEvent(Context context, ScheduleItemBean scheduleItemBean, long eventId) {
        if (context == null || scheduleItemBean == null)
            return;
        // Resolving the calendar here can create it as a side effect, even though only eventId
        // decides which row is deleted and the item's fields are not used.
        long calID = getAndAddCalendarAccount(context);
        Log.i(TAG, "#deleteCalendarEvent calendarId=" + calID);
        if (calID == -1) {
            return;
        }

        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), eventId);
        int rows = context.getContentResolver().delete(deleteUri, null, null);
        Log.i(TAG, "#deleteCalendarEvent 删除日程'" + eventId + "' 结果：" + (rows > 0 ? "成功" : "失败"));
        Log.i(TAG, "#deleteCalendarEvent rows = " + rows);

    }

    /**
     * 添加或更新日历事件，返回事件ID，失败返回-1
     */
    public long addOrUpdateCalendarEvent(Context context, long eventId, ScheduleItemBean scheduleItemBean) {
        Log.i(TAG, "#addOrUpdateCalendarEvent context  = " + context + " and eventId = " + eventId + " and item = " + scheduleItemBean);

        if (context == null || scheduleItemBean == null) {
            return -1;
        }

        //获取日历账户，如果没有，则创建
        long calID = getAndAddCalendarAccount(context);
        Log.i(TAG, "#addOrUpdateCalendarEvent calendarId  = " + calID);
        if (calID == -1) {
            return -1;
        }

        //添加event
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calID);
        event.put(CalendarContract.Events.TITLE, scheduleItemBean.getSubject());
        event.put(CalendarContract.Events.EVENT_LOCATION, scheduleItemBean.getLocation());
        event.put(CalendarContract.Events.DESCRIPTION, scheduleItemBean.getTextBody());
        if (scheduleItemBean.getStartTime() != null) {
            event.put(CalendarContract.Events.DTSTART, scheduleItemBean.getStartTime().getTime());
        }
        if (scheduleItemBean.getEndTime() != null) {
            event.put(CalendarContract.Events.DTEND, scheduleItemBean.getEndTime().getTime());
        }
        // HAS_ALARM is only ever set, never cleared. For 15 minutes it becomes 1, but for 0 or -1
        // the key is absent, so an update keeps whatever value the row already had.
        if (scheduleItemBean.getReminderMinutesBeforeStart().intValue() > 0) {
            event.put(CalendarContract.Events.HAS_ALARM, 1);
        }
        // A fixed zone ID is written whatever the device or calendar zone is, while DTSTART and
        // DTEND are epoch milliseconds taken from the item's dates.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");//这个是时区，必须有，
        long newEventId = -1;

        // An id of 0 or less means the item was never stored, so it goes straight to insert. If a
        // positive id's row no longer exists, the update touches 0 rows and the event is inserted
        // again under a new id, which the caller must keep in place of the old one.
        if (eventId > 0) {
            //已有日程先尝试更新，更新失败再新增
            String updateWhere = CalendarContract.Events._ID + "=?";
            String[] updateParams = {eventId + ""};
            int rows = context.getContentResolver().update(Uri.parse(CALENDER_EVENT_URL), event, updateWhere, updateParams);
            newEventId = rows > 0 ? eventId : -1;
            Log.i(TAG, "#addOrUpdateCalendarEvent 更新日程'" + scheduleItemBean.getSubject() + "' 结果：" + (rows > 0 ? "成功" : "失败"));
        }
        if (newEventId == -1) {
            Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), event);
            Log.i(TAG, "#addCalendarEvent 添加日程：newEvent=" + newEvent);
            newEventId = newEvent == null ? -1 : ContentUris.parseId(newEvent);
            Log.i(TAG, "#addOrUpdateCalendarEvent 新增日程'" + scheduleItemBean.getSubject() + "' ID：" + newEventId + " 结果 " + (newEventId > 0 ? "成功" : "失败"));
        }


        // A subject with this prefix is treated as cancelled: the reminder minutes become -1, so
        // setCalendarEventRemind deletes the event's reminders. This also changes the item passed
        // in.
        if (!TextUtils.isEmpty(scheduleItemBean.getSubject()) && scheduleItemBean.getSubject().startsWith("已取消:")) {
            scheduleItemBean.setReminderMinutesBeforeStart(-1);
        }
        Log.i(TAG, "#addOrUpdateCalendarEvent 日程ID=" + newEventId);
        // If both update and insert failed, newEventId is -1 and the three calls below return
        // early without touching the provider.
        setCalendarEventRemind(context, newEventId, scheduleItemBean.getReminderMinutesBeforeStart().intValue());
        // Required attendees are stored with the attendee relationship and optional ones with the
        // performer relationship. Each call replaces only the rows of its own relationship.
        setCalendarEventAttend(context, newEventId, CalendarContract.Attendees.RELATIONSHIP_ATTENDEE, scheduleItemBean.getRequiredAttendees());
        setCalendarEventAttend(context, newEventId, CalendarContract.Attendees.RELATIONSHIP_PERFORMER, scheduleItemBean.getOptionalAttendees());
        return newEventId;
    }

    /**
     * 添加日历提醒事件
     * remindBeforeMinute: -1: 删除提醒  0:不提醒  其他:开始前xx分钟提醒
     */
    private boolean setCalendarEventRemind(Context context, long eventID, int remindBeforeMinute) {
        // Zero means leave reminders as they are, so nothing is read or written for it.
        if (eventID <= 0 || remindBeforeMinute == 0) {
            return false;
        }

        String where = CalendarContract.Reminders.EVENT_ID + "=?";
        String[] params = {eventID + ""};
        if (remindBeforeMinute == -1) {//删除提醒
            int num = context.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, where, params);
            Log.i(TAG, "#setCalendarEventRemind 删除日程提醒数量：" + num);
            return true;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventID);
        values.put(CalendarContract.Reminders.MINUTES, remindBeforeMinute);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

        // The update rewrites every reminder row of the event to the new minutes and alert method.
        // A row is inserted only when none exists, so repeated saves do not pile up further
        // reminders.
        int rows = context.getContentResolver().update(Uri.parse(CALENDER_REMINDER_URL), values, where, params);
        if (rows <= 0) {
            //更新不成功，可能原先不存在提醒，改为新增
            Uri uri = context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
            return uri != null;
        }

        return true;
    }

    /**
     * 设置日历事件参与人
     * Require android.permission.WRITE_CALENDAR
     */
    private boolean setCalendarEventAttend(Context context, long eventID, int attendeeRelatetionship, List<ScheduleAttendesData> attendes) {
        if (eventID <= 0 || context == null) {
            return false;
        }

        Log.i(TAG, "#setCalendarEventAttend eventId = " + eventID + " and attendeeRelatetionship = " + attendeeRelatetionship + " and attendes = " + new Gson().toJson(attendes));
        // Rows are matched on both event id and relationship, so replacing required attendees
        // leaves optional ones intact, and the reverse.
        String where = CalendarContract.Attendees.EVENT_ID + "=? and " + CalendarContract.Attendees.ATTENDEE_RELATIONSHIP + "=?";
        String[] params = {eventID + "", attendeeRelatetionship + ""};

        //删除该事件中对应关系的所有参与人
        int num = context.getContentResolver().delete(CalendarContract.Attendees.CONTENT_URI, where, params);
        Log.i(TAG, "#setCalendarEventAttend 删除的参与人数：" + num);
        // This check runs after the delete, so a null or empty list clears this relationship's
        // attendees and still counts as success.
        if (attendes == null || attendes.isEmpty()) {//没有参与人
            return true;
        }

        int insertCount = 0;
        //添加参与人
        for (ScheduleAttendesData attende : attendes) {
            String userName = attende.getAddress();
            DUserModel user = DUserModel.getByEMail(attende.getAddress());
            if (user != null) {
                userName = user.getName() + "(" + attende.getAddress() + ")";
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Attendees.EVENT_ID, eventID);
            values.put(CalendarContract.Attendees.ATTENDEE_EMAIL, attende.getAddress());
            values.put(CalendarContract.Attendees.ATTENDEE_NAME, userName);
            values.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, attendeeRelatetionship);

            //将日程回复类型映射为系统日历的参与状态
            int status = CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
            // Response types 0 and 5, and any value outside 0 to 5, all leave the status at
            // STATUS_NONE.
            switch (attende.getResponseType()) {
                case 0:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
                    break;
                case 1:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_INVITED;
                    break;
                case 2:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;
                    break;
                case 3:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
                    break;
                case 4:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
                    break;
                case 5:
                    status = CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
                    break;
            }
            values.put(CalendarContract.Attendees.ATTENDEE_STATUS, status);
            Uri uri = context.getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, values);

            if (uri != null) {
                insertCount++;
            }
        }

        // The result is true when at least one insert returned a URI, even if others failed.
        return insertCount > 0;
    }

    public void deleteCalendarEvent(Context context, String account, List<ScheduleItemBean> scheduleItemBeans) {
        // Events are matched by fields rather than ids. Each event whose account name equals
        // account is deleted when it equals any given item in title, location, start and end.
        Log.i(TAG, "#deleteCalendarEvent email = " + account + " and schedules = " + new Gson().toJson(scheduleItemBeans));

        String where = CalendarContract.Events.ACCOUNT_NAME + "=?";
        String[] params = {account};
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, where, params, null);
        //判断日历是否存在相同事件
        if (cursor != null) {
            try {
                Log.i(TAG, "#deleteCalendarEvent cursor.count = " + cursor.getCount());
                // Only rows from this query are touched; a null cursor or zero rows deletes
                // nothing.
                if (cursor.getCount() > 0) {

                    int number = 0;
                    while (cursor.moveToNext()) {
                        number++;
                        long eventId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
                        String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                        long start = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                        long end = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
                        String location = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
                        Log.i(TAG, "#deleteCalendarEvent 第" + number + "条日程\n标题：" + title + "\n地点：" + location + "\n开始时间=" + sdf.format(start) + "\n结束时间=" + sdf.format(end));
                        for (ScheduleItemBean scheduleItemBean : scheduleItemBeans) {
                            boolean isSameTitle = TextUtils.equals(title, scheduleItemBean.getSubject());
                            boolean isSameLoc = TextUtils.equals(location, scheduleItemBean.getLocation());
                            // Times are compared as formatted text at second precision, so an item
                            // whose start or end string uses another pattern or zone never
                            // matches. A null title and a null subject count as equal under
                            // TextUtils.equals.
                            boolean isSameStart = TextUtils.equals(sdf.format(start), scheduleItemBean.getStart());
                            boolean isSameEnd = TextUtils.equals(sdf.format(end), scheduleItemBean.getEnd());
                            // When one row matches several items, the first delete removes it and
                            // the later attempts report 0 rows.
                            if (isSameTitle && isSameLoc && isSameStart && isSameEnd) {
                                //删除日程
                                Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), eventId);
                                int rows = context.getContentResolver().delete(deleteUri, null, null);
                                Log.i(TAG, "#deleteCalendarEvent 删除日程'" + eventId + "' 结果：" + (rows > 0 ? "成功" : "失败"));
                                Log.i(TAG, "#deleteCalendarEvent rows = " + rows);
                            }
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }
}
