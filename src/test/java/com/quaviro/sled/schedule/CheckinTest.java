package com.quaviro.sled.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.RichActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.SignInApi;
import com.quaviro.sled.view.ImagesFieldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Check-in: at the located place with a note and a photo, the list of check-ins, one's details, the place picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CheckinTest {
    AppStart start;
    MainActivity main;

    @Before
    public void setUp() throws Throwable {
        System.setProperty("baidu.location", "39.9088,116.3976");
        System.setProperty("baidu.places", "39.9087,116.3975,Beijing,Beijing,Dongcheng,1 Chang'an Avenue");
        start = new AppStart();
        main = PartSteps.mainAs(start, "alice", "alice123");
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

    /** The check-ins of one kind (the list's call): 1 all, 3 mine. */
    static JSONObject checkins(int action) throws Exception {
        JSONObject param = new JSONObject().put("top", 25).put("action", action);
        JSONObject d = PartSteps.offMain(() -> HttpRequestClient.doRequest("odata/listCheckins?&$format=json", HttpRequest.HttpType.POST, param, null));
        return new JSONObject(d.getString("listCheckins"));
    }

    @Test
    public void checkInWithANoteAndAPhotoIsListedWithItsDetails() throws Exception {
        PartSteps.Camera.install(start.app);
        PartSteps.open(start, "Discover", "Check in", "1 Chang'an Avenue");
        PartSteps.tap(start, "Say something...");
        start.waitFor(() -> start.front() instanceof RichActivity);
        ((EditText) start.front().findViewById(R.id.edit_text)).setText("Visited the customer");
        PartSteps.find(start.front(), ImagesFieldView.class).findViewById(R.id.add_view).performClick();
        PartSteps.tap(start, "Tap for a photo, hold for a video");
        // The camera's photo is shown to be kept: kept, it joins the note.
        PartSteps.waitShows(start, "Original");
        PartSteps.tap(start, "OK");
        start.waitFor(() -> start.front() instanceof RichActivity
                && PartSteps.find(start.front(), ImagesFieldView.class).getValue().size() == 1);
        PartSteps.tap(start, "OK");
        PartSteps.waitShows(start, "Visited the customer");
        start.front().findViewById(R.id.ok_view).performClick();
        PartSteps.tap(start, "OK");
        // Sent (the photo stored first), the list of check-ins opens with it, and a tap shows its details.
        PartSteps.waitShows(start, "Pull down to refresh");
        PartSteps.waitShows(start, "Visited the customer");
        assertTrue(shown().contains("1 Chang'an Avenue"));
        JSONObject mine = new JSONArray(checkins(3).getString("r")).getJSONObject(0);
        JSONObject photo = new JSONArray(mine.getString("images")).getJSONObject(0);
        assertTrue(photo.getString("thumb").startsWith(start.backend.url("store")));
        Activity list = start.front();
        PartSteps.tap(start, "Visited the customer");
        start.waitFor(() -> start.front() != list && shown().contains("All people visible"));
        assertTrue(shown().contains("1 Chang'an Avenue"));
        assertTrue(shown().contains("Visited the customer"));
    }

    @Test
    public void withoutALocationNothingIsSentAndThePlacePickerReturnsTheLocatedPlace() throws Exception {
        System.clearProperty("baidu.location");
        PartSteps.open(start, "Discover", "Check in", "Say something...");
        start.front().findViewById(R.id.ok_view).performClick();
        PartSteps.tap(start, "OK");
        start.waitFor(() -> "No location".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new JSONArray(checkins(1).getString("r")).length());
        start.front().finish();
        // Located again, the picker (which only a light app opens: no screen has it) opens at the place and hands it back.
        System.setProperty("baidu.location", "39.9088,116.3976");
        main.startActivityForResult(new SignInApi().makeSelectLocationIntent(main), 1);
        start.waitFor(() -> start.front() != main && start.front().findViewById(R.id.ok_view).getVisibility() == View.VISIBLE);
        Activity picker = start.front();
        picker.findViewById(R.id.ok_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent place = shadowOf(picker).getResultIntent();
        assertEquals(39.9088, place.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals(116.3976, place.getDoubleExtra("longitude", 0), 1e-6);
        assertEquals("BeijingBeijingDongcheng1 Chang'an Avenue", place.getStringExtra("addr"));
    }
}
