package com.quaviro.sled.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites (issue 16, job 6): messages added, listed, one opened and removed. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    AppStart start;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        PartSteps.mainAs(start, "alice", "alice123");
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** A text message as the chat's "favourite" menu hands it on. */
    static UnityCollectionModel message(String fromId, String fromName, String text) {
        UnityCollectionModel model = new UnityCollectionModel();
        model.setSourceType(1);
        model.setSourceId(fromId);
        model.setSourceName(fromName);
        model.setContentType(1);
        model.setContent(text);
        return model;
    }

    int listed() {
        return UamApiService.queryUnityCollectionList(null, 20, null, null).blockingFirst().getData().size();
    }

    @Test
    public void favouriteMessagesAreListedOpenedAndRemoved() {
        UamApiService.addUnityCollection(message("u-bob", "Bob Li", "Lunch at noon?"));
        UamApiService.addUnityCollection(message("u-carol", "Carol Wang", "The contract is signed"));
        start.waitFor(() -> listed() == 2);
        // The same message again stays one favourite.
        UamApiService.addUnityCollection(message("u-bob", "Bob Li", "Lunch at noon?"));
        PartSteps.open(start, UnityCollectionFragment.class, "The contract is signed");
        assertTrue(AppStart.texts(start.front()).contains("Lunch at noon?"));
        assertEquals(2, listed());
        PartSteps.tap(start, "Lunch at noon?");
        PartSteps.waitShows(start, "More");
        start.front().findViewById(R.id.option_view).performClick();
        PartSteps.tap(start, "Delete");
        start.waitFor(() -> !AppStart.texts(start.front()).contains("Lunch at noon?"));
        assertTrue(AppStart.texts(start.front()).contains("The contract is signed"));
        assertEquals(1, listed());
        assertFalse(UamApiService.queryUnityCollectionList(null, 20, null, null).blockingFirst().getData().get(0).getContent().contains("Lunch"));
    }
}
