package com.quaviro.sled.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.contact.ContactJobsTest;
import com.quaviro.sled.exception.FileDeletedException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.Disk2SharedByMeItemView;
import com.quaviro.sled.view.Disk2TrashItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The cloud disk's jobs, from the program's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp") // a tall screen, so every row of the lists is laid out
public class DiskJobsTest {
    AppStart start;
    /**
     * Time moves on while the main looper runs, as frames do on a device: the lists' pull-to-refresh
     * header scrolls by posting itself until its Scroller, which reads the clock, is done.
     */
    final Thread clock = new Thread(() -> {
        while (!Thread.interrupted()) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return;
            }
            SystemClock.sleep(1);
        }
    });

    @After
    public void tearDown() {
        clock.interrupt();
        if (start != null) start.stop();
    }

    /** Starts the program, logs in and opens the disk tab; its first list is shown. */
    MainActivity openDisk(String user, String password) throws Throwable {
        clock.setDaemon(true);
        clock.start();
        if (start == null) start = new AppStart();
        start.launch();
        MainActivity main = start.loginAs(user, password);
        main.selectTab(main.indexOfTab("Disk"));
        start.waitFor(() -> !rows().isEmpty());
        return main;
    }

    /** The windows on screen, the top one last (screens, dialogs, pop-ups). */
    @SuppressWarnings("unchecked")
    static List<View> windows() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** The rows of the disk list on top (a folder's list covers its parent's). */
    static List<Disk2ItemView> items() {
        List<View> windows = windows();
        List<Disk2ItemView> items = new ArrayList<>();
        for (int w = windows.size() - 1; w >= 0; w--) {
            List<ListView> lists = new ArrayList<>();
            find(windows.get(w), ListView.class, lists);
            if (lists.isEmpty()) continue;
            find(lists.get(lists.size() - 1), Disk2ItemView.class, items);
            return items;
        }
        return items;
    }

    /** The names of the disk rows shown, in order. */
    static List<String> rows() {
        List<String> names = new ArrayList<>();
        for (Disk2ItemView item : items()) names.add(item.getModel().getName());
        return names;
    }

    /** The row of the named disk item. */
    static Disk2ItemView row(String name) {
        for (Disk2ItemView item : items()) if (item.getModel().getName().equals(name)) return item;
        throw new AssertionError("no row " + name + " in " + rows());
    }

    /** Taps what shows the text on the front screen or a window over it, once it shows, then lets the program run. */
    void tap(String text) {
        view(text).performClick();
        for (int i = 0; i < 5; i++) start.step();
    }

    /** What shows the text on the front screen or a window over it (the topmost first), or its clickable holder. */
    View view(String text) {
        View[] found = new View[1];
        start.waitFor(() -> {
            List<View> windows = windows();
            int front = windows.indexOf(start.front().getWindow().getDecorView());
            for (int w = windows.size() - 1; w >= Math.max(front, 0) && found[0] == null; w--)
                found[0] = view(windows.get(w), text);
            return found[0] != null;
        });
        return found[0];
    }

    static View view(View root, String text) {
        List<TextView> texts = new ArrayList<>();
        find(root, TextView.class, texts);
        for (TextView view : texts) {
            if (!text.contentEquals(view.getText()) && !(view.getText().length() == 0 && view.getHint() != null && text.contentEquals(view.getHint()))) continue;
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            return target;
        }
        return null;
    }

    /** Opens the row's options and taps one. */
    void option(String name, String option) {
        view(row(name), "\u22EF").performClick();
        view(row(name), option).performClick();
        for (int i = 0; i < 5; i++) start.step();
    }

    /** Types into the text box of the dialog over the front screen, or else of the front screen, once it shows. */
    void type(String text) {
        start.waitFor(() -> {
            List<View> windows = windows();
            for (int w = windows.size() - 1; w >= windows.indexOf(start.front().getWindow().getDecorView()); w--) {
                List<EditText> boxes = new ArrayList<>();
                find(windows.get(w), EditText.class, boxes);
                if (boxes.isEmpty()) continue;
                boxes.get(0).setText(text);
                return true;
            }
            return false;
        });
    }

    /** All texts on screen, dialogs and pop-ups included. */
    static String screen() {
        StringBuilder sb = new StringBuilder();
        List<TextView> texts = new ArrayList<>();
        for (View window : windows()) find(window, TextView.class, texts);
        for (TextView text : texts) sb.append(text.getText()).append('\n');
        return sb.toString();
    }

    @Test
    public void browseMyFilesTheEnterpriseSpaceAndTeams() throws Throwable {
        openDisk("alice", "alice123");
        assertEquals(List.of("Reports"), rows());
        tap("Reports");
        start.waitFor(() -> rows().contains("summary.txt"));
        tap("Up");
        tap("Documents");
        start.waitFor(() -> rows().equals(List.of("Handbook.txt")));
        tap("Teams");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Project files"));
    }

    @Test
    public void createRenameMoveAndDeleteFolders() throws Throwable {
        openDisk("alice", "alice123");
        tap("+");
        tap("New folder");
        type("Plans");
        tap("OK");
        start.waitFor(() -> rows().contains("Plans"));
        // a second folder of the same name (in other letters) is refused with the server's reason
        tap("+");
        tap("New folder");
        type("plans");
        tap("OK");
        start.waitFor(() -> screen().contains("a file or folder named plans already exists"));
        tap("Cancel");

        option("Reports", "Rename");
        type("Reports 2024");
        tap("OK");
        start.waitFor(() -> rows().equals(List.of("Plans", "Reports 2024")) || rows().equals(List.of("Reports 2024", "Plans")));

        option("Plans", "Move");
        tap("Reports 2024");
        tap("OK");
        start.waitFor(() -> rows().equals(List.of("Reports 2024")));
        tap("Reports 2024");
        start.waitFor(() -> rows().contains("Plans"));

        option("summary.txt", "Delete");
        start.waitFor(() -> rows().equals(List.of("Plans")));
    }

    @Test
    public void uploadTwoFilesThenDownloadAndOpenOne() throws Throwable {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        Files.write(new File(sd, "notes.txt").toPath(), "Meeting at ten.".getBytes());
        byte[] big = new byte[6 * 1024 * 1024 + 7]; // two blocks
        new Random(1).nextBytes(big);
        Files.write(new File(sd, "scan.pdf").toPath(), big);
        openDisk("alice", "alice123");
        tap("+");
        tap("Upload file");
        tap("notes.txt");
        tap("scan.pdf");
        tap("OK（2）");
        start.waitFor(() -> rows().containsAll(List.of("notes.txt", "scan.pdf")));
        tap("Close");
        tap("notes.txt");
        start.waitFor(() -> screen().contains("Meeting at ten.")); // its preview
        view("Open").performClick();
        assertEquals("Download the file first", ShadowToast.getTextOfLatestToast());
        tap("Download");
        start.waitFor(() -> screen().contains("Tap to open"));
        view("Open").performClick();
        Intent open = shadowOf(start.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // a file address, or the file provider's once the app container has set it up
        assertEquals("Meeting at ten.", new String(start.app.getContentResolver().openInputStream(open.getData()).readAllBytes()));
    }

    /** The texts of the list on top of the front screen (a folder's list of the device's files covers its parent's). */
    String topList() {
        List<ListView> lists = new ArrayList<>();
        find(start.front().getWindow().getDecorView(), ListView.class, lists);
        StringBuilder sb = new StringBuilder();
        List<TextView> texts = new ArrayList<>();
        if (!lists.isEmpty()) find(lists.get(lists.size() - 1), TextView.class, texts);
        for (TextView text : texts) sb.append(text.getText()).append('\n');
        return sb.toString();
    }

    @Test
    public void aFolderOfTheDeviceFilesOpensAndAFileInItIsUploaded() throws Throwable {
        // no storage mounted: nothing to list, and back (its icon, the phone's key) closes the screen
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        openDisk("alice", "alice123");
        tap("+");
        tap("Upload file");
        android.app.Activity files = start.front();
        files.findViewById(R.id.back_img).performClick();
        start.waitFor(files::isFinishing);
        tap("+");
        tap("Upload file");
        android.app.Activity again = start.front();
        again.onBackPressed();
        start.waitFor(again::isFinishing);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "Invoices");
        new File(folder, "2023").mkdirs();
        Files.write(new File(folder, "march.txt").toPath(), "Paid.".getBytes());
        Files.write(new File(folder, "2023/january.txt").toPath(), "Paid late.".getBytes());
        tap("+");
        tap("Upload file");
        tap("Invoices");
        start.waitFor(() -> topList().contains("march.txt") && topList().contains("2023"));
        tap("2023");
        start.waitFor(() -> topList().contains("january.txt") && !topList().contains("march.txt"));
        tap("Invoices"); // back along the path bar
        start.waitFor(() -> topList().contains("march.txt"));
        tap("2023");
        tap("january.txt");
        tap("OK（1）");
        start.waitFor(() -> rows().contains("january.txt"));
    }

    @Test
    public void searchFilesByName() throws Throwable {
        openDisk("alice", "alice123");
        tap("Full-text search");
        type("SUM");
        start.waitFor(() -> rows().equals(List.of("summary.txt")));
        type("handbook");
        start.waitFor(() -> rows().equals(List.of("Handbook.txt")));
        type("nothing like this");
        start.waitFor(() -> rows().isEmpty());
        type("");
        start.waitFor(() -> screen().contains("Enter a search word"));
    }

    @Test
    public void saveAFileAnotherAppSharesIntoAFolder() throws Throwable {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shared = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
        Files.write(shared.toPath(), "Minutes of Monday.".getBytes());
        openDisk("alice", "alice123");
        // another app shares a file it no longer has: nothing to save
        start.front().startActivity(share(new File(shared.getParent(), "gone.txt")));
        start.waitFor(() -> "File not found".equals(ShadowToast.getTextOfLatestToast()) && start.front() instanceof MainActivity);
        // ... or one that names no type
        ShadowToast.reset();
        start.front().startActivity(share(shared).setType(null));
        start.waitFor(() -> "File not found".equals(ShadowToast.getTextOfLatestToast()) && start.front() instanceof MainActivity);
        start.front().startActivity(share(shared));
        tap("My files");
        tap("Reports");
        tap("OK");
        tap("Save");
        start.waitFor(() -> start.front() instanceof MainActivity);
        tap("Reports");
        start.waitFor(() -> rows().contains("minutes.txt"));
    }

    /** What another app sends when the user picks "save to the disk" for a file. */
    Intent share(File file) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                .setClassName(start.app, "com.quaviro.sled.activity.SaveToDiskActivity");
    }

    @Test
    public void fileStoragePutGetPreviewAndSaveToTheDisk() throws Throwable {
        openDisk("alice", "alice123");
        File photo = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileStorageClient store = FileStorageClient.getInstance();
        String id = store.putFile("photo.png", photo, null, null, null).getFileId();
        File copy = new File(photo.getParent(), "copy.png");
        store.getFile(store.makeGetFileUrl(id), copy.getAbsolutePath(), null);
        start.waitFor(copy::exists);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(store.getPreviewUrl(id).endsWith("getFile?fileId=" + id));
        try {
            store.getPreviewUrl("no-such-file");
            fail();
        } catch (FileDeletedException e) {
            assertEquals("the file has been deleted", e.getMessage());
        }
        store.shareToNewDisk(id, "/Private/Reports/photo.png");
        tap("Reports");
        start.waitFor(() -> rows().contains("photo.png"));
    }

    /** The device's picture gallery (its media store), over the image files of a folder on the SD card. */
    public static class Gallery extends android.content.ContentProvider {
        static File folder;

        @Override
        public android.database.Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            File[] files = uri.getPath().contains("/images/") ? folder.listFiles() : new File[0];
            java.util.Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (args != null && !args[0].equals(String.valueOf(f.getParent().hashCode()))) continue;
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++)
                    switch (columns[c]) {
                        case "_id": row[c] = i + 1; break;
                        case "_data": row[c] = f.getPath(); break;
                        case "_size": row[c] = f.length(); break;
                        case "datetaken": row[c] = f.lastModified(); break;
                        case "bucket_id": row[c] = f.getParent().hashCode(); break;
                        case "bucket_display_name": row[c] = f.getParentFile().getName(); break;
                    }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    /** A picture of the given colour and a noisy corner, so its file is over the selector's 10 KB. */
    static void picture(File file, int colour, long taken) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        Random noise = new Random(colour);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 90; y++) bitmap.setPixel(x, y, x < 60 ? colour : noise.nextInt());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(taken);
    }

    @Test
    public void pickPicturesFromTheGalleryAndUploadThem() throws Throwable {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Gallery.folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        Gallery.folder.mkdirs();
        picture(new File(Gallery.folder, "beach.png"), 0xFF2F80ED, 2000000);
        picture(new File(Gallery.folder, "forest.png"), 0xFF27AE60, 1000000);
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
        openDisk("alice", "alice123");
        tap("+");
        tap("Upload image");
        tap("All"); // the albums: recent photos and the camera's
        tap("Camera");
        android.widget.GridView grid = start.front().findViewById(com.quaviro.sled.R.id.grid_image);
        start.waitFor(() -> grid.getChildCount() == 2);
        // the albums again, then back: the recent photos, each once
        tap("All");
        tap("Back");
        assertEquals(2, grid.getAdapter().getCount());
        start.waitFor(() -> grid.getChildCount() == 2);
        for (int i = 0; i < 2; i++) grid.getChildAt(i).performClick();
        tap("Preview");
        start.waitFor(() -> screen().contains("1/2"));
        tap("Back");
        tap("OK(2)");
        start.waitFor(() -> rows().containsAll(List.of("beach.png", "forest.png")));
    }

    @Test
    public void sendAFileToAChat() throws Throwable {
        openDisk("alice", "alice123");
        com.quaviro.message.ChatPeer bob = new com.quaviro.message.ChatPeer(start.backend, "bob", "bob123");
        tap("Reports");
        start.waitFor(() -> rows().contains("summary.txt"));
        option("summary.txt", "Share");
        tap("My chats");
        for (String step : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Bob Li", "OK(1)"})
            tap(step);
        org.json.JSONObject[] got = new org.json.JSONObject[1];
        start.waitFor(() -> (got[0] = bob.take(3)) != null);
        assertEquals(14, got[0].getInt("msg_type"));
        assertTrue(com.quaviro.message.ChatPeer.content(got[0]).contains("summary.txt"));
        bob.close();
    }

    /**
     * A controlled share to a colleague and, at once, to a friend of another company, which the enterprise service finds on
     * the same disk configuration: each of them sees the file in the files shared with them.
     */
    @Test
    public void shareAFileWithAUserWhoSeesItInSharedFiles() throws Throwable {
        start = new AppStart();
        ContactJobsTest.asUser(start.backend, "erin", "erin123", "uam/api/enterprise/register", "enterpriseName=Erin Studio");
        ContactJobsTest.asUser(start.backend, "erin", "erin123", "uam/api/friend/add", "friendId=u-carol&content=Erin here");
        ContactJobsTest.asUser(start.backend, "carol", "carol123", "uam/api/friend/approve", "friendId=u-erin");
        MainActivity main = openDisk("carol", "carol123");
        option("visit-plan.txt", "Share");
        tap("Controlled share");
        for (String step : new String[]{"My friends", "Erin Xu", "Back", "Organisation", "Acme Trading Ltd", "Development", "Bob Li", "OK(2)"})
            tap(step);
        start.waitFor(() -> screen().contains("Shared"));
        for (String user : new String[]{"erin", "bob"}) {
            com.quaviro.sled.module.ModuleApiManager.getAuthApi().logout();
            start.restart();
            start.loginAs(user, user + "123").selectTab(main.indexOfTab("Disk"));
            tap("More");
            tap("Shares");
            start.waitFor(() -> screen().contains("Shared by Carol Wang on "));
            tap("visit-plan.txt");
            start.waitFor(() -> rows().contains("visit-plan.txt"));
            row("visit-plan.txt").performClick();
            tap("Download");
            start.waitFor(() -> screen().contains("Tap to open"));
        }
    }

    /** Opens the options of the row of this type that shows the name, on the front screen, and taps one. */
    <T extends View> void rowOption(Class<T> type, String name, String option) {
        List<T> rows = new ArrayList<>();
        start.waitFor(() -> {
            rows.clear();
            find(start.front().getWindow().getDecorView(), type, rows);
            rows.removeIf(row -> view(row, name) == null);
            return !rows.isEmpty();
        });
        View row = rows.get(0);
        view(row, "\u22EF").performClick();
        start.waitFor(() -> view(row, option) != null);
        view(row, option).performClick();
        for (int i = 0; i < 5; i++) start.step();
    }

    @Test
    public void sharedAndTrashRowsOpenTheirOptions() throws Throwable {
        openDisk("alice", "alice123");
        tap("Reports");
        start.waitFor(() -> rows().contains("summary.txt"));
        option("summary.txt", "Share");
        tap("Controlled share");
        for (String step : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Bob Li", "OK(1)"})
            tap(step);
        start.waitFor(() -> screen().contains("Shared"));
        // my share's options stop it: the row leaves the list
        tap("Up");
        tap("More");
        tap("Shares");
        rowOption(Disk2SharedByMeItemView.class, "summary.txt", "Stop sharing");
        start.waitFor(() -> !screen().contains("summary.txt"));
        // a deleted file's options in the folder's trash restore it
        tap("Back");
        tap("Back");
        tap("Reports");
        start.waitFor(() -> rows().contains("summary.txt"));
        option("summary.txt", "Delete");
        start.waitFor(() -> rows().isEmpty());
        tap("+");
        tap("Trash");
        rowOption(Disk2TrashItemView.class, "summary.txt", "Restore");
        start.waitFor(() -> !screen().contains("summary.txt"));
        tap("Back");
        tap("Up");
        tap("Reports");
        start.waitFor(() -> rows().contains("summary.txt"));
    }
}
