package com.quaviro.sled.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.TeamWorkApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Team work (issue 16, job 4): a form item created and submitted to its handler, in the handler's to-do list, handled to its end; a saved draft listed and opened again (issue 30). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TeamWorkTest {
    AppStart start;
    MainActivity main;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        main = PartSteps.mainAs(start, "alice", "alice123");
    }

    @After
    public void tearDown() {
        start.stop();
    }

    String shown() {
        return AppStart.texts(start.front());
    }

    static void fields(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void aFormItemSubmittedToItsHandlerIsHandledFromHisToDoList() throws Exception {
        // A process's form opens from an [OpenProcess] link that the server hands on (a service, a message); the
        // stand-in lists none, and My work's new item starts the code's own free-flow process, which it hasn't.
        new TeamWorkApi().startForm(main, "Leave request", "p-leave");
        // The process names its first handler.
        PartSteps.waitShows(start, "Bob Li");
        Activity form = start.front();
        List<EditText> fields = new ArrayList<>();
        fields(form.findViewById(R.id.remote_form_view), fields);
        fields.get(0).setText("Family visit");
        // A required field left empty keeps the form open.
        form.findViewById(R.id.submit_view).performClick();
        for (int i = 0; i < 10; i++) start.step();
        assertFalse(form.isFinishing());
        assertTrue(shown().contains("Days cannot be empty"));
        fields.get(1).setText("2");
        form.findViewById(R.id.submit_view).performClick();
        start.waitFor(form::isFinishing);
        // Bob finds it in his to-do list, opens it and ends it with a comment.
        start.tap("Me");
        start.tapInto("Log out");
        start.loginAs("bob", "bob123");
        Activity list = PartSteps.open(start, "Discover", "My work", "Leave request");
        PartSteps.tap(start, "Leave request");
        PartSteps.waitShows(start, "Family visit");
        PartSteps.tap(start, "Handle");
        PartSteps.tap(start, "Finish");
        PartSteps.waitShows(start, "Your comment");
        ((EditText) start.front().findViewById(R.id.comment_view)).setText("Approved");
        start.front().findViewById(R.id.ok_view).performClick();
        start.waitFor(() -> start.front() == list);
        // Handled, it is no longer waiting for him.
        list.onBackPressed();
        PartSteps.open(start, "Discover", "My work", "Updated");
        assertFalse(shown().contains("Leave request"));
    }

    @Test
    public void aSavedDraftIsListedInMyWorkAndOpensWithItsValues() {
        new TeamWorkApi().startForm(main, "Leave request", "p-leave");
        PartSteps.waitShows(start, "Bob Li");
        Activity form = start.front();
        ((EditText) form.findViewById(R.id.subject_view)).setText("Leave in May");
        List<EditText> fields = new ArrayList<>();
        fields(form.findViewById(R.id.remote_form_view), fields);
        fields.get(0).setText("Family visit");
        fields.get(1).setText("2");
        form.findViewById(R.id.save_draft_view).performClick();
        start.waitFor(form::isFinishing);
        // My work, my own items: the drafts row shows their number and opens the list.
        new TeamWorkApi().startMySelfWork(start.front());
        PartSteps.waitShows(start, "Done");
        PartSteps.tap(start, "Me");
        start.waitFor(() -> {
            android.widget.TextView count = start.front().findViewById(R.id.draft_count_view);
            return count != null && count.isShown() && "1".contentEquals(count.getText());
        });
        PartSteps.tap(start, "1");
        PartSteps.waitShows(start, "Leave in May");
        PartSteps.tap(start, "Leave in May");
        PartSteps.waitShows(start, "Family visit");
        assertTrue(shown(), shown().contains("Days\n*\n2\n"));
    }
}
