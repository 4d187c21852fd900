package com.quaviro.sled.io;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.util.PercentProgressListener;
import com.quaviro.sled.util.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sizes, names and types of files, transfer progress and dates in JSON, as the disk and chat files use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileRulesTest {

    @Test
    public void sizesAreWrittenAndReadBack() {
        assertEquals("500B", FileUtil.getFileSize(500));
        assertEquals("1.5K", FileUtil.getFileSize(1536));
        assertEquals("2M", FileUtil.getFileSize(2 * 1024 * 1024));
        assertEquals("1024M", FileUtil.getFileSize(1024L * 1024 * 1024, "M", "K", "B"));
        assertEquals(1536, FileUtil.resolveFileSize(FileUtil.getFileSize(1536)));
        assertEquals(10240, FileUtil.resolveFileSize("10 KB"));
        assertEquals(0, FileUtil.resolveFileSize("big"));
    }

    @Test
    public void namesTypesAndIconsComeFromTheExtension() {
        assertEquals("c.TXT", FileUtil.getFileName("http://h/a/b/c.TXT?x=1"));
        assertEquals("TXT", FileUtil.getFileExtentions("/a/c.TXT"));
        assertEquals("txt", FileUtil.getFileExtentionsWithoutCase("/a/c.TXT"));
        assertEquals("", FileUtil.getFileExtentions("/a.b/readme"));
        assertEquals("report", FileUtil.getNameWithoutExt("/x/report.pdf"));
        assertEquals("/x/p.compress.jpg", FileUtil.insertFileNameEnd("/x/p.jpg", ".compress"));
        assertEquals("video/mp4", FileUtil.getMimeType("a.MP4"));
        assertEquals(R.drawable.file_ic1_pdf, FileUtil.getFileIconByName("a.pdf"));
        assertEquals(R.drawable.file_ic1_img, FileUtil.getFileIconByName("a.png"));
        assertEquals(R.drawable.file_icon_folder, FileUtil.getFileIconByName(".dir"));
        assertEquals(R.drawable.file_ic1_unkonw, FileUtil.getFileIconByName("a.xyz"));
    }

    @Test
    public void progressCountsFromTheResumedOffset() {
        final List<Integer> percents = new ArrayList<>();
        PercentProgressListener listener = new PercentProgressListener() {
            @Override
            public void onPercentProgress(int percent) {
                percents.add(percent);
            }
        };
        listener.setOffset(50);
        listener.progress(25, 100);
        listener.progress(-1, 100);
        listener.progress(25, 100);
        assertEquals(java.util.Arrays.asList(75, 100), percents);
    }

    @Test
    public void jsonDatesAreReadFromMillisecondsAndServerText() {
        assertEquals(new Date(1500), GsonFactory.getGson().fromJson("1500", Date.class));
        assertEquals(new Date(1500), GsonFactory.getGson().fromJson("\"1500\"", Date.class));
        assertEquals(com.quaviro.sled.util.DateUtil.dateToString(GsonFactory.getGson().fromJson("\"2021-03-07 09:05:05\"", Date.class)),
                "2021-03-07 09:05:05");
        assertEquals("1500", GsonFactory.getGson().toJson(new Date(1500)));
    }
}
