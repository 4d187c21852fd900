/*
 * Reads, upserts and deletes events in the Android calendar provider, linking each event to an
 * outside id kept in the sync column chosen by getAdditionalFields. Each public method first
 * settles calendar permissions. Below API 23 it goes straight to its underscore worker; otherwise,
 * if permission is missing, it either asks PermissionUtil or joins the listener list of a request
 * already underway, and runs the worker only once the needed permission is granted. Workers report
 * through Method.Action1 callbacks, passing either a JSONObject with isSuccess (and sometimes msg)
 * or the list of entities read. All-day times are shifted by the device's raw zone offset on write
 * and shifted back on read.
 */
package bingo.touch.link.schedule;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.quaviro.push.SystemInfo;
import com.quaviro.sled.common.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionListener;
import com.quaviro.sled.util.PermissionUtil;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class EventUtil {
    /**
     * Reads every event the filters allow; the null eventId makes _getEventEntity skip the id
     * filter and use the system-specific filters instead.
     */
    public static void getAllEventEntity(Activity activity, final Method.Action1<List<Entity>> function,final Method.Action1<JSONObject> failCallback) {
        getEventEntity(activity, null, function, failCallback);
    }

    /**
     * Only READ_CALENDAR is checked at runtime, although both calendar permissions are requested
     * together. On denial or cancel, failCallback receives isSuccess false with the localized
     * message, and function is never called.
     */
    public static void getEventEntity(final Activity activity, final String eventId, final Method.Action1<List<Entity>> function, final Method.Action1<JSONObject> failCallback) {
        final String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            _getEventEntity(activity, eventId, function);
        } else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                final PermissionListener permissionListener = new PermissionListener() {
                    @Override
                    public void onComplete(HashMap<String, Boolean> result) {
                        // A result that arrives after the activity is gone is dropped, so neither
                        // callback runs.
                        if(activity == null || activity.isDestroyed())
                            return;
                        if(result != null && result.get(Manifest.permission.READ_CALENDAR)) {
                            _getEventEntity(activity, eventId, function);
                        }else {
                            try {
                                JSONObject errorResult = new JSONObject();
                                errorResult.put("isSuccess", false);
                                errorResult.put("msg", UITools.getLocaleTextResource(R.string.not_permission_access_calendar));
                                failCallback.invoke(errorResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            JSONObject errorResult = new JSONObject();
                            errorResult.put("isSuccess", false);
                            errorResult.put("msg", UITools.getLocaleTextResource(R.string.not_permission_access_calendar));
                            failCallback.invoke(errorResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // When a permission request is already running with queued listeners, this
                // listener is appended to that shared list. It is then notified by the same result
                // instead of starting a second request.
                if(PermissionUtil.isRequesting && PermissionUtil.mListener != null && PermissionUtil.mListener.get().isEmpty() == false)
                    PermissionUtil.mListener.get().add(permissionListener);
                else
                    PermissionUtil.getInstance().requestPermission(activity, permissions, permissionListener);
            } else {
                _getEventEntity(activity, eventId, function);
            }
        }
    }

    /**
     * Names the Events sync column that holds the outside id. The same column is used for lookup,
     * insert and delete, so changing it leaves events written under the other column unmatched.
     */
    public static String getAdditionalFields()
    {
        if("sys_flyme".equals(SystemInfo.getSystem()))
            return "sync_data6";//Flyme
        return "sync_data10";
    }
    
    /**
     * Runs the query synchronously on the caller's thread and hands the full list to callBack only
     * after both the iterator and the cursor are closed.
     */
    protected static void _getEventEntity(Activity context, String eventId, Method.Action1<List<Entity>> callBack) {
        List<Entity> entities = new ArrayList<>();
        String sysInfo = SystemInfo.getSystem();
        String selection = null;
        String[] selectionArgs = null;
        // A non-empty eventId takes precedence over the system-specific filters below and matches
        // only events whose id column equals it.
        if(TextUtils.isEmpty(eventId) == false){
            selection = getAdditionalFields() + "=?";
            selectionArgs = new String[]{
                eventId,
            };
        }
        else if ("sys_flyme".equals(sysInfo)){
            // On this system, rows with cal_sync5 set are left out; the loop below checks the same
            // column again.
            selection = "cal_sync5 is null";
        }
		else if ("samsung".equals(Build.MANUFACTURER)){
			// Excludes two organizer values and rows marked deleted, passing all three as bound
			// arguments rather than inline text.
			selection = "organizer <>? AND organizer <>? AND deleted=?";
			selectionArgs = new String[]{
				"local",
				"订阅日历",
				"0",//表示已删除的我们就不取了
			};
		}
        // A null selection returns every event row the provider exposes.
        Cursor cursor = context.getContentResolver().query(CalendarContract.EventsEntity.CONTENT_URI, null,
                selection ,  selectionArgs, null);
        EntityIterator iterator;
        // The iterator groups each event row with its related rows, such as reminders and
        // attendees, into one Entity.
        iterator = CalendarContract.EventsEntity.newEntityIterator(cursor, context.getContentResolver());
        while (iterator.hasNext()) {
            Entity entity = iterator.next();
            // Post-filter that repeats the query's exclusions. In the eventId case the query did
            // not apply them, so matching rows are still dropped here.
            if ("sys_flyme".equals(SystemInfo.getSystem())) {
                Object cal_sync5 = entity.getEntityValues().get("cal_sync5");
                if (cal_sync5 != null)
                    continue;
            }
			else if ("samsung".equals(Build.MANUFACTURER)) {
                Object organizer = entity.getEntityValues().get("organizer");
                if("订阅日历".equals(organizer))
                    continue;
            }
            // The raw offset excludes daylight saving, which matches the shift applied when the
            // event is written.
            long interval = TimeZone.getDefault().getRawOffset();
            Object eventTimezone = entity.getEntityValues().get("eventTimezone");
            Object allDay = entity.getEntityValues().get("allDay");
            // Reverses the all-day write. On a UTC+8 device (offset 28,800,000 ms), a stored start
            // of midnight UTC becomes 16:00 UTC the day before, which is local midnight. The end
            // loses a further 86,400,000 ms, so it points at the last day itself rather than the
            // exclusive next day.
            if ("1".equals(allDay) && "UTC".equals(eventTimezone)) {
                long startTime = (Long) entity.getEntityValues().get("dtstart");
                // With no dtend, the end starts from dtstart, so after the shift it lies one day
                // before the start.
                long endTime = startTime;
                if (entity.getEntityValues().containsKey("dtend")) {
                    endTime = (Long) entity.getEntityValues().get("dtend");
                }
                startTime -= interval;
                endTime = endTime - interval - 24 * 60 * 60 * 1000;
                entity.getEntityValues().put("dtstart", startTime);
                entity.getEntityValues().put("dtend", endTime);
            }
            entities.add(entity);
            LogPrint.debug("CalendarsEntity", entity + "\t\n");
        }
        // Close failures are ignored so that the callback still runs.
        try {
            iterator.close();
        } catch (Exception ex) {
        }

        try {
            cursor.close();
        } catch (Exception ex) {
        }
        // Exceptions thrown by the callback are caught and printed, not passed to the caller.
        if(callBack != null){
            try {
                callBack.invoke(entities);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Requires both WRITE_CALENDAR and READ_CALENDAR at runtime. If either is missing, the request
     * is made and this call returns, and the insert runs later from the listener.
     */
    public static void insertEventEntity(final Activity activity, final CalendarEntity calendarEntity, final EventEntity eventEntity, final Method.Action1<JSONObject> function) {
        final String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            _insertEventEntity(activity, calendarEntity, eventEntity, function);
        } else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                PermissionListener listener = new PermissionListener() {
                    @Override
                    public void onComplete(HashMap<String, Boolean> result) {
                        if(activity == null || activity.isDestroyed())
                            return;
                        // Every non-granted outcome sends the same localized failure object, while
                        // onCancel sends isSuccess false with no msg.
                        if(result != null && result.get(Manifest.permission.WRITE_CALENDAR) && result.get(Manifest.permission.READ_CALENDAR)) {
                            _insertEventEntity(activity, calendarEntity, eventEntity, function);
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_CONTACTS)) {
                            if (function != null) {
                                try {
                                    JSONObject errorResult = new JSONObject();
                                    errorResult.put("isSuccess", false);
                                    errorResult.put("msg", UITools.getLocaleTextResource(R.string.not_permission_access_calendar));
                                    function.invoke(errorResult);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (function != null) {
                                try {
                                    JSONObject errorResult = new JSONObject();
                                    errorResult.put("isSuccess", false);
                                    errorResult.put("msg", UITools.getLocaleTextResource(R.string.not_permission_access_calendar));
                                    function.invoke(errorResult);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    @Override
                    public void onCancel() {
                        if (function != null) {
                            try {
                                JSONObject errorResult = new JSONObject();
                                errorResult.put("isSuccess", false);
                                function.invoke(errorResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Uses the same shared-listener queuing as getEventEntity.
                if(PermissionUtil.isRequesting && PermissionUtil.mListener != null && PermissionUtil.mListener.get().isEmpty() == false)
                    PermissionUtil.mListener.get().add(listener);
                else
                    PermissionUtil.getInstance().requestPermission(activity, permissions, listener);
                // Without this return the insert would also run immediately, before any permission
                // was granted.
                return;
            }

            _insertEventEntity(activity, calendarEntity, eventEntity, function);
        }
    }


    /**
     * The class-level lock serializes inserts and deletes, so two calls for the same id cannot
     * both miss the lookup and insert twice. The method first ensures the calendar account, then
     * upserts the event by outside id, then makes the event's reminders match eventEntity's list.
     */
    protected static synchronized void _insertEventEntity(Activity activity, CalendarEntity calendarEntity, EventEntity eventEntity, Method.Action1<JSONObject> function) {

        // The calendar id returned for the account is stored back on calendarEntity and becomes
        // the event's CALENDAR_ID.
        calendarEntity.setCalendarId(CalendarUtil._initCalendarAccount(activity, calendarEntity));
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, Long.valueOf(calendarEntity.getCalendarId()));
        values.put(CalendarContract.Events.EVENT_LOCATION, eventEntity.getEventLocation());
        values.put(CalendarContract.Events.DESCRIPTION, eventEntity.getDescription());
        values.put(CalendarContract.Events.TITLE, eventEntity.getTitle());
        values.put(CalendarContract.Events.ALL_DAY, eventEntity.isAllDay()?1:0);
        // All-day events are stored in UTC at the instant whose UTC date equals the local date.
        // For UTC+8, local midnight is 16:00 UTC the day before, and adding the 28,800,000 ms raw
        // offset moves it to midnight UTC. The end gets one extra day so that the stored end is
        // exclusive.
        if(eventEntity.isAllDay()){
            long interval = TimeZone.getDefault().getRawOffset();
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getID());
			if ("samsung".equals(Build.MANUFACTURER))
			{
				// On this manufacturer the start is pushed a further 43,200,000 ms (12 hours), to
				// midday UTC of the same date.
				values.put(CalendarContract.Events.DTSTART, eventEntity.getDtstart() + interval + (1000 * 60 * 60 * 12));
				values.put(CalendarContract.Events.DTEND, eventEntity.getDtend() + interval + 24 * 60 * 60 * 1000);
			}
			else
			{
				values.put(CalendarContract.Events.DTSTART, eventEntity.getDtstart() + interval);
				values.put(CalendarContract.Events.DTEND, eventEntity.getDtend() + interval + 24 * 60 * 60 * 1000);
			}
        }
        else{
            // Timed events keep their instants unchanged and take the device's zone id.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.DTEND, eventEntity.getDtend());
            values.put(CalendarContract.Events.DTSTART, eventEntity.getDtstart());
        }
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
        // The outside id goes into the sync column named by getAdditionalFields, which both the
        // lookup below and _deleteEvent query by.
        values.put(getAdditionalFields(), eventEntity.getId());
		
		//首先判断是否有事件被同步到系统的日历上面，如果已经有相同id的事件记录，就更新记录，否则insert
		long eventId=0;
		{
			String[] eventCursor_project = new String[] { CalendarContract.Events._ID};
			String eventCursor_selection = getAdditionalFields() + "=?";
			String[] eventCursor_selectionArgs = new String[]{eventEntity.getId()};
			// Only _ID is projected, and every row sharing the outside id is walked.
			Cursor eventCursor = activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, eventCursor_project, eventCursor_selection, eventCursor_selectionArgs,null);
			if(eventCursor.moveToFirst()) {
				boolean isUpdate = false;
				// The first row is updated with the new values, and its eventId is kept for the
				// reminder step. Each later row with the same outside id is deleted, leaving one
				// event per id.
				do {
					if(isUpdate)
					{
						//每次更新只更新一条，如果数据库中存在多条真实id是一样的，那么只更新一条，其他的都移除
						long del_eventId = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID));
						activity.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,CalendarContract.Events._ID +"=?", new String[]{del_eventId + ""});
					}
					else
					{
						eventId = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID));
						Uri uri = CalendarContract.Events.CONTENT_URI;
						// CALLER_IS_SYNCADAPTER, with account name and type, lets the provider
						// accept writes to sync columns. The account name here is formed as
						// name(ACCOUNT_TYPE).
						uri = uri.buildUpon()
								.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
								.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendarEntity.getName() + "(" + CalendarUtil.ACCOUNT_TYPE + ")")
								.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarUtil.ACCOUNT_TYPE)
								.build();
						String updateWhere = CalendarContract.Events._ID + "=?";
						String[] selectionArgs = new String[]{String.valueOf(eventId)};
						activity.getContentResolver().update(uri, values, updateWhere, selectionArgs);
						isUpdate = true;
					}
				}
				while(eventCursor.moveToNext());
			} else {
				Uri uri = CalendarContract.Events.CONTENT_URI;
				uri = uri.buildUpon()
						.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
						.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendarEntity.getName() + "(" + CalendarUtil.ACCOUNT_TYPE + ")")
						.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarUtil.ACCOUNT_TYPE)
						.build();
				Uri newEvent = activity.getContentResolver().insert(uri, values);
				// The new row's _ID is the last segment of the returned URI.
				eventId = Long.parseLong(newEvent.getLastPathSegment());
			}
			eventCursor.close();
		}

		//继续判断提醒项的设置
		Cursor cursorReminder = activity.getContentResolver()
				.query(CalendarContract.Reminders.CONTENT_URI,
						null,
						CalendarContract.Reminders.EVENT_ID + "=?",
						new String[]{eventId+""},
						null);

		cursorReminder.moveToFirst();
		List<Long> localReminders = new ArrayList<>();
		if(cursorReminder.moveToFirst()){
			do {
				// Collects the MINUTES value of every reminder currently stored for the event.
				long reminder = cursorReminder.getLong(cursorReminder.getColumnIndex(CalendarContract.Reminders.MINUTES));
				localReminders.add(reminder);
			} while (cursorReminder.moveToNext());
		}
		cursorReminder.close();
		// Orders reminders largest first, so [10, 30, 5] becomes [30, 10, 5]. This lets the local
		// and remote lists be compared index by index.
		Comparator<Long> comparator = new Comparator<Long>() {
			public int compare(Long lhs, Long rhs) {
				if (lhs == rhs){
					return 0;
				} else if (lhs>rhs){
					return -1;
				}
				return 1;
			}
		};
		Collections.sort(localReminders,comparator);
		List<Long> remoteReminders = eventEntity.getReminders();
		boolean isDeleteReminder=false;
		// isDeleteReminder means replace: existing reminders are deleted and the remote list is
		// inserted. It stays false when both lists are empty, or when they have the same size and
		// every position compares equal after sorting.
		if (!localReminders.isEmpty()&&(remoteReminders ==null||remoteReminders.isEmpty()))
		{
			isDeleteReminder = true;//本地存在reminder，远端不存在reminder，则把本地的清空
		}
		else if (remoteReminders != null&&!remoteReminders.isEmpty())
		{
			// Sorts the caller's list in place, so eventEntity's reminders are left in descending
			// order afterwards.
			Collections.sort(remoteReminders,comparator);
			if (localReminders.isEmpty()){
				isDeleteReminder = true;//本地不存在reminder，远端存在reminder，则先添加这些reminder
			} else {
				if (remoteReminders.size()==localReminders.size()){
					//本地存在reminder，远端也存在reminder，则比较他们是否完全一致
					for (int i = 0;i<remoteReminders.size();i++){
						if (remoteReminders.get(i)!=localReminders.get(i)){
							isDeleteReminder = true;//两边存在的reminder并不一致，则先删除本地的reminder,远端的保存到本地
							break;
						}
					}
				} else {
					isDeleteReminder = true;//两边reminder数量不一致
				}
			}
		}
		// Rewrites reminders as alert-method rows, one per remote entry; with an empty remote list
		// this only clears them.
		if (isDeleteReminder){
			activity.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI,
					CalendarContract.Reminders.EVENT_ID + "=?",
					new String[]{eventId+""});
			if (remoteReminders!=null&&!remoteReminders.isEmpty()){
				for (int i = 0;i<remoteReminders.size();i++){
					ContentValues values2=new ContentValues();
					values2.put(CalendarContract.Reminders.EVENT_ID, eventId);
					values2.put(CalendarContract.Reminders.MINUTES, eventEntity.getReminders().get(i));
					values2.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
					activity.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values2);
				}
			}
		}

		// isSuccess true is reported without checking the counts returned by the update, delete or
		// insert calls.
		if(function != null){
            try {
                JSONObject result = new JSONObject();
                result.put("isSuccess", true);
                function.invoke(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only WRITE_CALENDAR is checked at runtime. Denial sends the localized failure, and cancel
     * sends isSuccess false alone.
     */
    public static void deleteEvent(final Activity activity, final EventEntity eventEntity, final Method.Action1<JSONObject> function) {
        final String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            _deleteEvent(activity, eventEntity, function);
        } else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                PermissionListener listener = new PermissionListener() {
                    @Override
                    public void onComplete(HashMap<String, Boolean> result) {
                        if(activity == null || activity.isDestroyed())
                            return;
                        if(result != null && result.get(Manifest.permission.WRITE_CALENDAR)) {
                            _deleteEvent(activity, eventEntity, function);
                        }  else {
                            if (function != null) {
                                try {
                                    JSONObject errorResult = new JSONObject();
                                    errorResult.put("isSuccess", false);
                                    errorResult.put("msg", UITools.getLocaleTextResource(R.string.not_permission_access_calendar));
                                    function.invoke(errorResult);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (function != null) {
                            try {
                                JSONObject errorResult = new JSONObject();
                                errorResult.put("isSuccess", false);
                                function.invoke(errorResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Uses the same shared-listener queuing as getEventEntity.
                if(PermissionUtil.isRequesting && PermissionUtil.mListener != null && PermissionUtil.mListener.get().isEmpty() == false)
                    PermissionUtil.mListener.get().add(listener);
                else
                    PermissionUtil.getInstance().requestPermission(activity, permissions, listener);
            } else {
                _deleteEvent(activity, eventEntity, function);
            }
        }
    }

    /**
     * Deletes by outside id when one is set, otherwise by the provider _ID taken from naturalId.
     * With neither set, nothing is deleted and success is still reported.
     */
    protected static synchronized void _deleteEvent(Activity activity, EventEntity eventEntity, Method.Action1<JSONObject> function) {
        if(eventEntity == null || (TextUtils.isEmpty(eventEntity.getId()) && TextUtils.isEmpty(eventEntity.getNaturalId()))){
            if(function != null){
                try {
                    JSONObject result = new JSONObject();
                    result.put("isSuccess", true);
                    function.invoke(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        String deleteWhere = null;
        String[] selectionArgs = null;
        // getId wins when both ids are present, so naturalId is ignored in that case.
        if(TextUtils.isEmpty(eventEntity.getId()) == false) {
            deleteWhere = getAdditionalFields() + "=?";
            selectionArgs = new String[]{eventEntity.getId()};
        }else if(TextUtils.isEmpty(eventEntity.getNaturalId()) == false){
            // naturalId is matched against the provider's own row id, not the sync column.
            deleteWhere = CalendarContract.Events._ID + "=?";
            selectionArgs = new String[]{eventEntity.getNaturalId()};
        }else if(TextUtils.isEmpty(eventEntity.getNaturalId()) && TextUtils.isEmpty(eventEntity.getId())){
            try {
                JSONObject result = new JSONObject();
                result.put("isSuccess", true);
                function.invoke(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Deletes through the plain Events URI rather than the sync-adapter one. Any number of
        // deleted rows, including zero, counts as success.
        activity.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                deleteWhere,
                selectionArgs);
        if(function != null){
            try {
                JSONObject result = new JSONObject();
                result.put("isSuccess", true);
                function.invoke(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
