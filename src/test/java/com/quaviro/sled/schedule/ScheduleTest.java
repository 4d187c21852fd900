package com.quaviro.sled.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.action.ScheduleAction;
import com.quaviro.sled.action.ScheduleLocalStore;
import com.quaviro.sled.action.ScheduleServiceAction;
import com.quaviro.sled.apps.AppsJobsTest;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.DateUtil;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/** The schedule: appointments written to the phone calendar with their reminders, the list, a day of the calendar, an appointment's details; schedules made and edited in the company's crm light app, a task opened in it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ScheduleTest {
    AppStart start;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        PartSteps.DeviceCalendar.install();
        PartSteps.mainAs(start, "alice", "alice123");
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** The sync the home screen and the polling service run in the background. */
    void sync() throws InterruptedException {
        Thread sync = new Thread(() -> ScheduleAction.getInstance().syncExchangeSchedule(start.app));
        sync.start();
        sync.join(30000);
    }

    /** Events of the phone calendar (id|title) and their reminders (event id|minutes). */
    String calendar(String table, String columns) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = start.app.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), columns.split(","), null, null, "_id")) {
            while (c.moveToNext()) sb.append(c.getString(0)).append('|').append(c.getString(1)).append('\n');
        }
        return sb.toString();
    }

    String shown() {
        return AppStart.texts(start.front());
    }

    @Test
    public void appointmentsReachThePhoneCalendarAndTheScheduleShowsThemByDay() throws Exception {
        sync();
        assertEquals("1|Budget review\n2|Supplier call\n", calendar("events", "_id,title"));
        assertEquals("1|15\n", calendar("reminders", "event_id,minutes"));
        PartSteps.open(start, "Discover", "Schedule", "Customer visit");
        // Today's, the postponed and the coming schedules and tasks, the phone calendar's appointments among them.
        start.waitFor(() -> shown().matches("(?s).*Customer visit.*Expense claim.*Budget review.*Team sync.*Write the weekly report.*Supplier call.*"));
        assertFalse(shown().contains("Dentist"));
        PartSteps.tap(start, "Budget review");
        PartSteps.waitShows(start, "Back");
        assertTrue(shown().startsWith("Back\nBudget review\n"));
        start.front().finish();
        start.step();
        // The calendar mode: the week of today, whose list is today's; another day shows that day's.
        start.front().findViewById(R.id.iv_schedule_model_switch_root).performClick();
        PartSteps.waitShows(start, "Customer visit");
        assertFalse(shown().contains("Team sync"));
        GridView week = PartSteps.find(start.front(), GridView.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : -1);
        for (int i = 0; i < week.getCount(); i++) {
            Calendar cell = Calendar.getInstance();
            cell.setTime((Date) week.getItemAtPosition(i));
            // The calendar's first choice only redraws it (ScheduleCalendarFragment); the second loads the day.
            if (cell.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
                for (int tap = 0; tap < 2; tap++) week.performItemClick(week.getChildAt(i), i, i);
        }
        PartSteps.waitShows(start, "Team sync");
        start.waitFor(() -> !shown().contains("Customer visit"));
        // Back in the list, today's only schedule deleted: the list offers to add a task or a schedule, each in the crm
        // app's form.
        AppsJobsTest.newContainer();
        start.front().findViewById(R.id.iv_schedule_model_switch_root).performClick();
        PartSteps.waitShows(start, "Customer visit");
        PartSteps.tap(start, "Delete");
        PartSteps.tap(start, "OK");
        Activity list = start.front();
        start.waitFor(() -> !shown().contains("Customer visit") && list.findViewById(R.id.tv_work_task_text) != null);
        list.findViewById(R.id.tv_work_task_text).performClick();
        start.waitFor(() -> page().contains("/apps/crm/1/LinkOl/Modular/quick/quickForm.html?"));
        assertTrue(page(), page().contains("entityName=ExtendWorktask"));
        start.front().finish();
        // the list may be loading again (its timed refresh): the row shows once the load has ended
        start.waitFor(() -> list.findViewById(R.id.tv_create_scheledu_text) != null);
        list.findViewById(R.id.tv_create_scheledu_text).performClick();
        start.waitFor(() -> page().contains("/apps/crm/1/LinkOl/Modular/quick/quickForm.html?") && page().contains("entityName=ExtendSchedule"));
        assertTrue(page(), page().contains("closePage=1"));
        // The form asks for the user's token, saves the schedule (the host runs no JavaScript: the test makes the page's
        // calls), then closes as it was asked to.
        pageCalls("auth", "getAccessToken", "{}");
        long at = System.currentTimeMillis() + 3600_000;
        String made = pageRequests("createEntity", "{\"entityName\":\"ExtendSchedule\",\"name\":\"Site inspection\",\"startTime\":"
                + at + ",\"endTime\":" + (at + 1800_000) + "}");
        assertTrue(made, made.startsWith("cordova.callbackFromNative(\"crm2\",true,") && made.contains("success\\\":true"));
        assertNull(pageCalls("app", "exit", "{}"));
        start.waitFor(() -> start.front() == list);
        PartSteps.waitShows(start, "Site inspection");
        // Its row opens it in the crm app, whose form loads it by its id and saves the change.
        PartSteps.tap(start, "Site inspection");
        start.waitFor(() -> page().contains("/apps/crm/1/LinkOl/Modular/other/scheduleHome.html?"));
        String id = Uri.parse(page()).getQueryParameter("id");
        pageCalls("auth", "getAccessToken", "{}");
        assertTrue(pageRequests("getList", "{\"id\":\"" + id + "\"}").contains("Site inspection"));
        assertTrue(pageRequests("updateEntity", "{\"id\":\"" + id + "\",\"name\":\"Site inspection with Dave\"}").contains("success\\\":true"));
        // A task's row opens the crm app's task page, which loads that task.
        start.front().finish();
        start.step();
        PartSteps.tap(start, "Write the weekly report");
        start.waitFor(() -> page().contains("/apps/crm/1/LinkOl/Modular/other/taskHome.html?"));
        assertTrue(new java.io.File(Uri.parse(page()).getPath()).exists());
        pageCalls("auth", "getAccessToken", "{}");
        assertTrue(pageRequests("getList", "{\"id\":\"" + Uri.parse(page()).getQueryParameter("id") + "\"}").contains("Write the weekly report"));
    }

    @Test
    public void anAllDayAppointmentOfThePhoneShowsItsOneDay() {
        // Another calendar app's all-day appointment of today: kept in UTC, from this midnight to the next.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        utc.clear();
        utc.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        ContentValues holiday = new ContentValues();
        holiday.put("title", "Holiday");
        holiday.put("organizer", "bob@example.com");
        holiday.put("allDay", 1);
        holiday.put("eventTimezone", "UTC");
        holiday.put("dtstart", utc.getTimeInMillis());
        holiday.put("dtend", utc.getTimeInMillis() + 86400_000);
        start.app.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), holiday);
        PartSteps.open(start, "Discover", "Schedule", "Holiday");
        // its details show today as its first and its last day
        PartSteps.tap(start, "Holiday");
        PartSteps.waitShows(start, "Back");
        String today = DateUtil.dateToStr(now.getTime()) + DateUtil.getWeekDay(now.getTime());
        assertTrue(shown(), shown().matches("(?s)Back\nHoliday\n.*" + today + "\n.*" + today + "\n.*"));
    }

    @Test
    public void aSyncAfterTheAppDataIsClearedUpdatesTheSameEvents() throws Exception {
        sync();
        Map<String, Long> table = new ScheduleServiceAction().getScheduleIDTableFromServer(start.app);
        assertEquals(Long.valueOf(1), table.get("ews-1"));
        assertEquals(Long.valueOf(2), table.get("ews-2"));
        new ScheduleLocalStore().getScheduleIDTableStore(start.app).edit().clear().commit();
        sync();
        assertEquals("1|Budget review\n2|Supplier call\n", calendar("events", "_id,title"));
        assertEquals("1|15\n", calendar("reminders", "event_id,minutes"));
    }

    /** A sync whose calendar writes fail (the calendar permission not yet given) leaves the same appointments to the next one. */
    @Test
    public void theSyncAfterAFailedOneWritesTheSameAppointments() throws Exception {
        PartSteps.DeviceCalendar.install().db.close();
        Thread refused = new Thread(() -> ScheduleAction.getInstance().syncExchangeSchedule(start.app));
        refused.setUncaughtExceptionHandler((thread, e) -> { }); // not the app's handler, which ends the app
        refused.start();
        refused.join(30000);
        PartSteps.DeviceCalendar.install();
        sync();
        assertEquals("1|Budget review\n2|Supplier call\n", calendar("events", "_id,title"));
    }

    int calls;

    /** The url the light app's page in front loaded, its backslashes read as a browser reads them. */
    String page() {
        return String.valueOf(AppsJobsTest.lastUrl(start.front())).replace('\\', '/');
    }

    /** A call the page in front makes of a native plugin (the host runs no JavaScript, so the test makes it); the answer handed to the page, or null when the call closed it. */
    String pageCalls(String code, String action, String params) {
        Activity app = start.front();
        WebView web = AppsJobsTest.find(app.getWindow().getDecorView());
        String callback = "crm" + ++calls;
        ((CordovaWebView) web).pluginManager.exec("nativePluginChannel", "exec", callback, "{\"code\":\"" + code + "\",\"action\":\"" + action + "\",\"params\":" + params + "}");
        start.waitFor(() -> app.isFinishing() || String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("cordova.callbackFromNative(\"" + callback + "\","));
        return app.isFinishing() ? null : shadowOf(web).getLastEvaluatedJavascript();
    }

    /** The page's request of the schedule service (special/webCommon/&lt;fn&gt;), sent through the app with the user's token. */
    String pageRequests(String fn, String data) {
        return pageCalls("httpRequest", "ajax", "{\"url\":\"" + start.backend.url("special") + "/webCommon/" + fn + "\",\"method\":\"get\",\"data\":" + data + "}");
    }
}
