package com.quaviro.sled.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.UnityTodoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The unified to-dos: the lists of the user's items, one opened and dealt with, the filters. */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {
    AppStart start;
    String variant = ATCompileUtil.ATUnityTodo.type;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        PartSteps.mainAs(start, "alice", "alice123");
    }

    @After
    public void tearDown() {
        ATCompileUtil.ATUnityTodo.type = variant;
        start.stop();
    }

    String shown() {
        return AppStart.texts(start.front());
    }

    @Test
    public void anItemOpenedIsDealtWithAndListedAsHandled() {
        Activity list = PartSteps.open(start, "Discover", "To-do", "Tasks (2)");
        assertTrue(shown().contains("Approve purchase order 1001"));
        assertTrue(shown().contains("Sign the supplier contract"));
        assertFalse(shown().contains("Review the release notes"));
        PartSteps.tap(start, "To read");
        PartSteps.waitShows(start, "New travel policy");
        PartSteps.tap(start, "Tasks (2)");
        // A page item opened and closed: its status is being checked as the next item is opened.
        PartSteps.tap(start, "Sign the supplier contract");
        start.front().finish();
        start.step();
        // Opening a quick-deal item deals with it; back on the list, its status takes it off.
        PartSteps.tap(start, "Approve purchase order 1001");
        start.waitFor(() -> UnityTodoService.getStatus("td-1").blockingFirst() == 1);
        if (start.front() != list) start.front().finish();
        else for (ActivityController<? extends Activity> screen : start.screens)
            if (screen.get() == list) screen.pause().resume();
        PartSteps.waitShows(start, "Tasks (1)");
        start.waitFor(() -> !shown().contains("Approve purchase order 1001"));
        PartSteps.tap(start, "Handled");
        PartSteps.waitShows(start, "Approve purchase order 1001");
        assertFalse(shown().contains("Sign the supplier contract"));
    }

    @Test
    public void theSourceFiltersTheListsAndAnItemWithoutMobileActionStaysClosed() {
        ATCompileUtil.ATUnityTodo.type = "glinkmtr";
        PartSteps.open(start, "Discover", "To-do", "Tasks (2)");
        PartSteps.tap(start, "Source");
        PartSteps.waitShows(start, "Office");
        PartSteps.tap(start, "CRM");
        PartSteps.waitShows(start, "Tasks (1)");
        assertTrue(shown().contains("Sign the supplier contract"));
        assertFalse(shown().contains("Approve purchase order 1001"));
        PartSteps.tap(start, "To-do");
        PartSteps.waitShows(start, "Customer complaint 77");
        Activity list = start.front();
        PartSteps.tap(start, "Customer complaint 77");
        start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This can only be done on a computer", ShadowToast.getTextOfLatestToast());
        assertEquals(list, start.front());
        assertEquals(2, (int) UnityTodoService.getStatus("td-4").blockingFirst());
    }
}
