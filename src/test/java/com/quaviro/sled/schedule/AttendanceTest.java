package com.quaviro.sled.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.RichActivity;
import com.quaviro.sled.business.AttendanceBusiness;
import com.quaviro.sled.common.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Attendance: today's task, clocking in inside its range (refused outside), the records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AttendanceTest {
    AppStart start;

    @Before
    public void setUp() throws Throwable {
        System.setProperty("baidu.places", "39.9087,116.3975,Beijing,Beijing,Dongcheng,1 Chang'an Avenue;"
                + "31.2304,121.4737,Shanghai,Shanghai,Huangpu,People's Square");
        start = new AppStart();
        PartSteps.mainAs(start, "alice", "alice123");
    }

    @After
    public void tearDown() {
        System.clearProperty("baidu.location");
        System.clearProperty("baidu.places");
        start.stop();
    }

    String shown() {
        return AppStart.texts(start.front());
    }

    /** Opens the attendance screen at the place and waits until today's task has loaded. */
    void openAt(String location, String place) {
        System.setProperty("baidu.location", location);
        PartSteps.open(start, "Discover", "Attendance", place);
        start.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The records of the user, as the records list asks for them. */
    static JSONArray records() throws Exception {
        JSONObject d = PartSteps.offMain(() -> new AttendanceBusiness().attendanceList(25, 1, null));
        return new JSONArray(new JSONObject(d.getString("listCheckins")).getString("r"));
    }

    @Test
    public void clockInWithANoteInsideTheTaskRangeIsInTheRecords() throws Exception {
        openAt("39.9088,116.3976", "1 Chang'an Avenue");
        PartSteps.tap(start, "Say something...");
        start.waitFor(() -> start.front() instanceof RichActivity);
        ((EditText) start.front().findViewById(R.id.edit_text)).setText("On site early");
        PartSteps.tap(start, "OK");
        PartSteps.waitShows(start, "On site early");
        start.front().findViewById(R.id.ok_view).performClick();
        // Recorded, the records open with it.
        PartSteps.waitShows(start, "Pull down to refresh");
        PartSteps.waitShows(start, "On site early");
        assertTrue(shown().contains("1 Chang'an Avenue"));
        JSONObject record = records().getJSONObject(0);
        assertEquals("On site early", record.getString("description"));
        assertEquals("at-hq", record.getString("taskId"));
    }

    @Test
    public void outsideTheTaskRangeNothingIsRecorded() throws Exception {
        openAt("31.2304,121.4737", "People's Square");
        start.front().findViewById(R.id.ok_view).performClick();
        start.step();
        assertEquals("You are outside the check-in area", ShadowToast.getTextOfLatestToast());
        assertEquals(0, records().length());
    }
}
