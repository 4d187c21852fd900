package com.quaviro.sled.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps the schedule part's tests share: a signed-in main screen, screens opened and tapped as a user does, the device calendar. */
public class PartSteps {
    /** The main screen of the user: launched from the start, signed in on the login screen unless a session of that user is open. */
    public static MainActivity mainAs(AppStart start, String user, String password) {
        Activity first = start.launch();
        MainActivity main = first instanceof MainActivity ? (MainActivity) first : start.loginAs(user, password);
        assertEquals(user, ModuleApiManager.getAuthApi().getLoginInfo().getLoginId());
        return main;
    }

    /** Opens a screen from the main screen as a user does, by the tab and its menu row, and waits until it shows the text. */
    public static Activity open(AppStart start, String tab, String row, String shows) {
        start.tap(tab);
        start.tapInto(row);
        waitShows(start, shows);
        return start.front();
    }

    /** Runs a blocking call of the app off the main thread, as the app itself must. */
    public static <T> T offMain(java.util.concurrent.Callable<T> call) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    public static void waitShows(AppStart start, String text) {
        start.waitFor(() -> AppStart.texts(start.front()).contains(text));
    }

    /** Taps the shown text (or the clickable view that holds it) in the open dialog, else on the screen in front, else in a window the screen added (a sheet). */
    public static void tap(AppStart start, String text) {
        java.util.function.Predicate<View> shows = v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), shows) : null;
        if (view == null) view = find(start.front().getWindow().getDecorView(), shows);
        try {
            Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field roots = windows.getClass().getDeclaredField("mViews");
            roots.setAccessible(true);
            java.util.List<View> added = new java.util.ArrayList<>((java.util.List<View>) roots.get(windows));
            for (int i = added.size() - 1; view == null && i >= 0; i--) view = find(added.get(i), shows);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (view == null) throw new AssertionError("no \"" + text + "\" on\n" + AppStart.texts(start.front()));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        start.step();
    }

    public static <T extends View> T find(Activity activity, Class<T> type) {
        return type.cast(find(activity.getWindow().getDecorView(), type::isInstance));
    }

    static View find(View view, java.util.function.Predicate<View> match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Stand-in for the device's calendar provider (content://com.android.calendar), which Robolectric
     * lacks: a table for each path (calendars, events, reminders, attendees; event_entities reads
     * events), a column added when first named. As the platform's provider does, an event gets
     * deleted=0 and its calendar's owner account as organizer when the insert leaves them out.
     */
    public static class DeviceCalendar extends ContentProvider {
        static final Pattern NO_COLUMN = Pattern.compile("no such column: (\\w+)");
        SQLiteDatabase db;

        public static DeviceCalendar install() {
            return Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            return true;
        }

        String table(Uri uri) {
            String name = uri.getPathSegments().get(0);
            name = "event_entities".equals(name) ? "events" : name;
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            return name;
        }

        /** Runs the statement, adding each column SQLite reports missing. */
        <T> T withColumns(String table, Supplier<T> statement) {
            while (true) {
                try {
                    return statement.get();
                } catch (SQLiteException e) {
                    Matcher m = NO_COLUMN.matcher(String.valueOf(e.getMessage()));
                    if (!m.find()) throw e;
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + m.group(1) + " NUMERIC");
                }
            }
        }

        void columns(String table, ContentValues values) {
            for (String column : values.keySet())
                withColumns(table, () -> db.query(table, new String[]{column}, "0", null, null, null, null)).close();
        }

        static String where(Uri uri, String selection) {
            if (uri.getPathSegments().size() < 2) return selection;
            String byId = "_id=" + ContentUris.parseId(uri);
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String table = table(uri);
            return withColumns(table, () -> db.query(table, projection, where(uri, selection), args, null, null, order));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = table(uri);
            ContentValues row = new ContentValues(values);
            if ("events".equals(table)) {
                if (!row.containsKey("deleted")) row.put("deleted", 0);
                if (!row.containsKey("organizer"))
                    try (Cursor c = query(Uri.parse("content://com.android.calendar/calendars/" + row.getAsLong("calendar_id")), new String[]{"ownerAccount"}, null, null, null)) {
                        if (c.moveToFirst()) row.put("organizer", c.getString(0));
                    }
            }
            columns(table, row);
            return ContentUris.withAppendedId(uri, db.insert(table, null, row));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            String table = table(uri);
            columns(table, values);
            return withColumns(table, () -> db.update(table, values, where(uri, selection), args));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String table = table(uri);
            return withColumns(table, () -> db.delete(table, where(uri, selection), args));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Stand-in for the device's camera app (ACTION_IMAGE_CAPTURE): writes a small photo where the caller asks and returns OK. */
    public static class Camera extends Activity {
        public static void install(android.app.Application app) {
            ComponentName camera = new ComponentName(app, Camera.class);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        }

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(30, 120, 200));
            // The app's file provider names its image folder's file (the host can't close a provider's descriptor).
            Uri uri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = new java.io.FileOutputStream(new java.io.File(DirectoryUtil.getUserImageDirectory(), uri.getLastPathSegment()))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
