package com.quaviro.sled.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's camera and gallery apps for the tests: a photo or video request gets the bytes of
 * {@link #next} written to its output address, a pick gets {@link #next}'s address back; with no
 * file set the user backs out (cancelled). Registered for the actions the app sends. The phone's
 * media store lists the files of {@link #gallery} (pictures under the images address, videos under
 * the video address), newest first, with the columns asked for.
 */
public class MediaDevice extends Activity {
    public static File next;
    public static final List<File> gallery = new ArrayList<>();

    static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            boolean video = uri.getPath().contains("/video/");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < gallery.size(); i++) {
                File file = gallery.get(i);
                String bucket = String.valueOf(file.getParent().hashCode());
                if (file.getName().endsWith(".mp4") != video || selectionArgs != null && !selectionArgs[0].equals(bucket)) continue;
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    row.add(column.equals("_id") ? i + 1 : column.equals("_data") ? file.getPath() : column.equals("_size") ? file.length()
                            : column.equals("datetaken") ? (long) gallery.size() - i : column.equals("bucket_id") ? bucket
                            : column.equals("bucket_display_name") ? file.getParentFile().getName() : null);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    public static void install(Application app) {
        ComponentName name = new ComponentName(app, MediaDevice.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("image/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, new IntentFilter(action));
        }
        next = null;
        gallery.clear();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = next;
        next = null;
        if (file == null) {
            setResult(RESULT_CANCELED);
        } else if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction()) || Intent.ACTION_PICK.equals(getIntent().getAction())) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } else {
            Uri out = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A content address is written through its descriptor (closing one is not possible on this JVM).
            try (InputStream in = new FileInputStream(file);
                 OutputStream os = "file".equals(out.getScheme()) ? Files.newOutputStream(new File(out.getPath()).toPath())
                         : new FileOutputStream(getContentResolver().openFileDescriptor(out, "w").getFileDescriptor())) {
                in.transferTo(os);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            setResult(RESULT_OK);
        }
        finish();
    }
}
