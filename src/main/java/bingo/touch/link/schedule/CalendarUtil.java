/*
 * Registers, looks up, lists and deletes app-owned calendars in the Android Calendar provider.
 * Deletion also reports its outcome as a JSON object through a callback. Each public method gates
 * its private worker the same way. Below API 23 it calls the worker directly. Otherwise it either
 * calls the worker or builds a PermissionListener that calls it later, attaching that listener to
 * an in-flight PermissionUtil request or starting a new one. Workers match calendars by the entity
 * id stored in CAL_SYNC10, or by NAME when the id is empty. Registration can overwrite the static
 * ACCOUNT_TYPE, so later inserts use whatever account type was set last.
 */
package bingo.touch.link.schedule;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionListener;
import com.quaviro.sled.util.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * All members are static; the only shared state is the mutable ACCOUNT_TYPE field, which every
 * insert reads and _initCalendarAccount may overwrite.
 */
public class CalendarUtil
{
    //定义账户
    public static String ACCOUNT_TYPE = "link";
    /**
     * Opens the user's calendar app through a main-selector intent for the calendar category,
     * without opening any particular calendar.
     */
    public static void openSystemCalendar(Context context) {
        Intent galleryIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
        context.startActivity(galleryIntent);
    }
    //删除日历相关账户
    public static void deleteCalendarAccount(final Activity activity, final CalendarEntity calendarEntity, final Method.Action1<JSONObject> callback) {
        // Below API 23, runtime permissions do not exist: the install-time grant applies, so
        // deletion runs immediately.
        if (Build.VERSION.SDK_INT < 23) {
            // do deleting
            _deleteCalendarAccount(activity, calendarEntity, callback);
        } else {
            // check whether we have the permission already
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                // The listener is the only path to deletion once permission is missing, so both
                // the denied and the cancelled outcomes must invoke the callback themselves.
                PermissionListener l = new PermissionListener() {
                    @Override
                    public void onComplete(HashMap<String, Boolean> map) {
                        // The grant result arrives asynchronously; if the activity was destroyed
                        // meanwhile, nothing runs and the callback is never invoked.
                        if(activity == null || activity.isDestroyed())
                            return;
                        // Only WRITE_CALENDAR is checked here, although the request also asks for
                        // READ_CALENDAR.
                        if (null != map && map.get(Manifest.permission.WRITE_CALENDAR)) {
                            _deleteCalendarAccount(activity, calendarEntity, callback);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // A denial produces isSuccess false plus a message saying the app
                                // did not obtain calendar read/write permission.
                                jsonObject.put("isSuccess", false);
                                jsonObject.put("msg", "应用没有获取到读写日历权限");
                                callback.invoke(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // A cancelled request is reported as a failure, like a denied one.
                            jsonObject.put("isSuccess", false);
                            callback.invoke(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // If a permission request is already running and has queued listeners, this
                // listener joins that queue instead of starting a second dialog. Otherwise a fresh
                // request for both calendar permissions is started.
                if(PermissionUtil.isRequesting && null != PermissionUtil.mListener && !PermissionUtil.mListener.get().isEmpty()) {
                    PermissionUtil.mListener.get().add(l);
                } else {
                    PermissionUtil.getInstance()
                            .requestPermission(
                                    activity,
                                    new String[]{
                                            Manifest.permission.WRITE_CALENDAR,
                                            Manifest.permission.READ_CALENDAR,
                                    },
                                    l);
                }
                // Returning here means deletion happens only from the listener, after the user
                // answers.
                return;
            }
            // do deleting
            _deleteCalendarAccount(activity, calendarEntity, callback);
        }
    }
    /**
     * Deletes every calendar row matching the entity and then reports through the callback.
     */
    protected static void _deleteCalendarAccount(Activity activity, CalendarEntity calendarEntity, Method.Action1<JSONObject> callback){
        // A null entity returns at once without calling the callback, so the caller gets no reply.
        if(calendarEntity == null) return;
        JSONObject jsonObject = new JSONObject();
        String strWhere = null;
        String[] selectionArgs = null;
        try {
            // The id has priority over the name for choosing rows; when both are empty, the where
            // clause stays null and nothing is deleted.
            if(!TextUtils.isEmpty(calendarEntity.getId())) {
                strWhere = "cal_sync10=?";
                selectionArgs = new String[] {calendarEntity.getId()};
            }
            else if(!TextUtils.isEmpty(calendarEntity.getName())) {
                strWhere = "name=?";
                selectionArgs = new String[] {calendarEntity.getName()};
            }
            // With both id and name empty, the resolver is never called, yet the finally block
            // still reports success.
            if(strWhere != null)
                activity.getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, strWhere, selectionArgs);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // isSuccess is set to true whenever the entity is non-null. This includes a delete
                // that matched zero rows or one that threw and was only logged.
                jsonObject.put("isSuccess", true);
                callback.invoke(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 注册日历相关账户
     * */
    public static void initCalendarAccount(final Activity activity, final CalendarEntity calendarEntity
            ) {
        // Same gate as deletion, but registration needs both calendar permissions before it
        // proceeds.
        if (Build.VERSION.SDK_INT < 23) {
            // do saving
            _initCalendarAccount(activity, calendarEntity);
        } else {
            // check whether we have the permission already
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED 
            		|| ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ) {
                PermissionListener l = new PermissionListener() {
                    @Override
                    public void onComplete(HashMap<String, Boolean> map) {
                        if(activity == null || activity.isDestroyed())
                            return;
                        // Registration proceeds only when the result map marks both WRITE_CALENDAR
                        // and READ_CALENDAR as granted.
                        if (null != map && map.get(Manifest.permission.WRITE_CALENDAR) && map.get(Manifest.permission.READ_CALENDAR) ) {
                            _initCalendarAccount(activity, calendarEntity);
                        } else {
                            // The rationale queries' return values are not used, so a denial ends
                            // with no action and no caller notification.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CALENDAR)) {
                                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
                            }
                        }
                    }

                    // Cancelling the request silently drops the registration.
                    @Override
                    public void onCancel() {
                    }
                };
                if(PermissionUtil.isRequesting && null != PermissionUtil.mListener && !PermissionUtil.mListener.get().isEmpty()) 
                {
                    PermissionUtil.mListener.get().add(l);
                } else {
                    PermissionUtil.getInstance()
                            .requestPermission(
                                    activity,
                                    new String[]{
                                            Manifest.permission.WRITE_CALENDAR,
                                            Manifest.permission.READ_CALENDAR,
                                    },
                                    l);
                }
                // Returning defers registration to the listener; this public method never returns
                // the new row id.
                return;
            }
            // do saving
            _initCalendarAccount(activity, calendarEntity);
        }
    }

    //日历相关账户注册
    protected static long _initCalendarAccount(Activity activity, CalendarEntity calendarEntity){

        // Registration is idempotent per entity. For example, if a calendar with CAL_SYNC10 "a1"
        // already exists as row 7, row 7 is returned and nothing is inserted.
        long addId = _isExistAccount(activity, calendarEntity);
        if(addId > -1) return addId;
        if(calendarEntity != null && calendarEntity.getAccountType() != null) {
            // This assignment changes the static field for the rest of the process. Later
            // registrations without their own account type reuse this value rather than the
            // default.
            ACCOUNT_TYPE = calendarEntity.getAccountType();
        }
        TimeZone timeZone = TimeZone.getDefault();

        ContentValues value = new ContentValues();
        //在日历中显示的APP类型
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);//账户类型
        value.put(CalendarContract.Calendars.NAME, calendarEntity.getName());//日历名称
        // Account and display names combine the entity name with the account type. For example,
        // name "Work" and type "link" give "Work(link)".
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, calendarEntity.getName() + "(" + ACCOUNT_TYPE + ")");//账户名称
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarEntity.getName() + "(" + ACCOUNT_TYPE + ")");
        // CAL_SYNC10 holds the entity id; the lookup and delete queries match on "cal_sync10=?" to
        // find this row again.
        value.put(CalendarContract.Calendars.CAL_SYNC10, calendarEntity.getId());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, calendarEntity.getName());
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.DELETED, 0);
        value.put(CalendarContract.Calendars.DIRTY, 0);
        value.put(CalendarContract.Calendars.MAX_REMINDERS, 5);
        value.put(CalendarContract.Calendars.CAN_PARTIALLY_UPDATE, 0);
        value.put(CalendarContract.Calendars.ALLOWED_REMINDERS, "0,1");
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1);
        value.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);//日历颜色

        // Owner access level lets events in this calendar be created and edited through the
        // provider.
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);//读写权限
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);//同步状态
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;

        // The provider treats writes to the Calendars table as sync-adapter operations. The caller
        // flag and matching account name and type must be on the URI, and they must agree with the
        // values inserted above.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")//CALLER_IS_SYNCADAPTER
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendarEntity.getName() + "(" + ACCOUNT_TYPE + ")")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();

        Uri uri = activity.getContentResolver().insert(calendarUri, value);
        long id = -1;
        try {
            // The returned URI ends with the new row's _id. If that segment is not numeric, the
            // method returns -1.
            id = Long.parseLong(uri.getLastPathSegment());//这个id是这个账户在数据库中的id
        }catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return id;
    }

    //判断日历账户是否存在
    public static void isExistAccount(final Activity activity, final CalendarEntity calendarEntity){
        // The worker's row id is discarded on every path, so the only visible effect of this
        // method is the possible permission request.
        if (Build.VERSION.SDK_INT < 23) {
            _isExistAccount(activity, calendarEntity);
        } else {
            // check whether we have the permission already
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                PermissionListener l = new PermissionListener() {
                    @Override
                    public void onComplete(HashMap<String, Boolean> map) {
                        if(activity == null || activity.isDestroyed())
                            return;
                        // The listener proceeds only when READ_CALENDAR was granted.
                        // Boolean.TRUE.equals treats a missing entry as a denial.
                        if (null != map && Boolean.TRUE.equals(map.get(Manifest.permission.READ_CALENDAR))) {
                            _isExistAccount(activity, calendarEntity);
                        } else {
                            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                if(PermissionUtil.isRequesting && null != PermissionUtil.mListener && !PermissionUtil.mListener.get().isEmpty())
                {
                    PermissionUtil.mListener.get().add(l);
                } else {
                    PermissionUtil.getInstance()
                            .requestPermission(
                                    activity,
                                    new String[]{
                                            Manifest.permission.WRITE_CALENDAR,
                                            Manifest.permission.READ_CALENDAR,
                                    },
                                    l);
                }
                return;
            }
            _isExistAccount(activity, calendarEntity);
        }
    }
    /**
     * Returns the _id of the first calendar matching the entity, or -1 when none matches, the
     * query fails, or either the id or the name is empty.
     */
    protected static long _isExistAccount(Activity activity, CalendarEntity calendarEntity) {
        // Both id and name must be non-empty here. Because of that, the id branch below always
        // runs and the name branch is never reached.
        if(TextUtils.isEmpty(calendarEntity.getId()) || TextUtils.isEmpty(calendarEntity.getName()))
            return -1l;
        long addId = -1l;
        // Only the row id, name and CAL_SYNC10 are fetched, which is all the match needs.
        String[] EVENT_PROJECTION = new String[] {
                CalendarContract.Calendars._ID,             // 0
                CalendarContract.Calendars.NAME,         // 1
                CalendarContract.Calendars.CAL_SYNC10,         // 2
        };
        String selections = null;
        String[] selectionArgs = null;
        if(!TextUtils.isEmpty(calendarEntity.getId())) {
            selections = "cal_sync10=?";
            selectionArgs = new String[] {calendarEntity.getId()};
        }
        else if(!TextUtils.isEmpty(calendarEntity.getName())) {
            selections = "name=?";
            selectionArgs = new String[] {calendarEntity.getName()};
        }
        else
            return addId;
        EntityIterator entityIterator = null;
        try {
            // The query cursor is wrapped in an EntityIterator so each row comes back as
            // ContentValues keyed by column name.
            entityIterator = CalendarContract.CalendarEntity.newEntityIterator(activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    EVENT_PROJECTION,
                    selections,
                    selectionArgs, null));
            while (entityIterator.hasNext()) {
                Entity entity = entityIterator.next();
                // Only the first matching row is used. If several calendars share the same
                // CAL_SYNC10, whichever the provider returns first wins.
                addId = (Long) entity.getEntityValues().get("_id");
                break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closing the iterator in finally releases the underlying cursor even when the query
            // or the cast throws.
            if(entityIterator != null )
                entityIterator.close();
        }
        return addId;
    }
    /**
     * 展示所有账号
     * */
    public static void getCalendarAccounts(final Activity activity) {
        // Same gate as the lookup: the check is on READ_CONTACTS, while the request asks for both
        // calendar permissions.
        if (Build.VERSION.SDK_INT < 23) {
            _getCalendarAccounts(activity);
        } else {
            // check whether we have the permission already
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) 
            		!= PackageManager.PERMISSION_GRANTED ) {
                PermissionListener l = new PermissionListener() {
                    @Override
                    public void onComplete(HashMap<String, Boolean> map) {
                        if(activity == null || activity.isDestroyed())
                            return;
                        if (null != map && Boolean.TRUE.equals(map.get(Manifest.permission.READ_CALENDAR)) ) {
                            _getCalendarAccounts(activity);
                        } else {
                            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                if(PermissionUtil.isRequesting && null != PermissionUtil.mListener && !PermissionUtil.mListener.get().isEmpty())
                {
                    PermissionUtil.mListener.get().add(l);
                } else {
                    PermissionUtil.getInstance()
                            .requestPermission(
                                    activity,
                                    new String[]{
                                            Manifest.permission.WRITE_CALENDAR,
                                            Manifest.permission.READ_CALENDAR,
                                    },
                                    l);
                }
                return;
            }
            // Like the other public gates, the account list computed by the worker is not passed
            // back to the caller.
            _getCalendarAccounts(activity);
        }
    }
    /**
     * Collects the distinct NAME values of every calendar on the device in query order, with no
     * filter by account.
     */
    protected static List<String> _getCalendarAccounts(Activity activity) {
        List<String> listCalendars = new ArrayList<>();
        String[] EVENT_PROJECTION = new String[] {
                CalendarContract.Calendars._ID,               // 0
                CalendarContract.Calendars.ACCOUNT_NAME,      // 1
                CalendarContract.Calendars.NAME,              // 2
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,//3
        };
        // No selection or sort order is given, so all calendar rows are read in the provider's
        // default order.
        EntityIterator entityIterator = CalendarContract.CalendarEntity.newEntityIterator(activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, EVENT_PROJECTION, null, null, null));
        while (entityIterator.hasNext()) {
            Entity entity = entityIterator.next();
            String accoutName = (String) entity.getEntityValues().get(CalendarContract.Calendars.NAME);
            // Duplicates are skipped with a linear contains check. For example, names "Work",
            // "Home", "Work" yield the list ["Work", "Home"]; a null name is kept at most once.
            if(listCalendars.contains(accoutName)) continue;
            listCalendars.add(accoutName);
        }
        // The iterator is closed only after the loop completes normally; unlike the lookup, there
        // is no finally block here.
        entityIterator.close();
        return listCalendars;
    }
}
