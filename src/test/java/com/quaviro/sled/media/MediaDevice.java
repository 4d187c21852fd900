package com.quaviro.sled.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The phone's camera and gallery apps for the tests: a photo or video request gets the bytes of
 * {@link #next} written to its output address, a pick gets {@link #next}'s address back; with no
 * file set the user backs out (cancelled). Registered for the actions the app sends.
 */
public class MediaDevice extends Activity {
    public static File next;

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
