package com.quaviro.sled.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Team work, reached by Discover → My work: a new item created and submitted to the handler its starter chooses, in the handler's to-do list, handled to its end; a saved draft listed and opened again; a countersign item's handlers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TeamWorkTest {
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

    String shown() {
        return AppStart.texts(start.front());
    }

    static void fields(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), out);
    }

    /** Discover → My work → New: the form of the code's own free-flow process, once loaded; its subject and first field typed, its fields put in the list. */
    Activity newItem(List<EditText> fields) {
        PartSteps.open(start, "Discover", "My work", "New");
        Activity form = start.tapInto("New");
        PartSteps.waitShows(start, "Submit");
        ((EditText) form.findViewById(R.id.subject_view)).setText("Leave in May");
        fields(form.findViewById(R.id.remote_form_view), fields);
        fields.get(0).setText("Family visit");
        return form;
    }

    @Test
    public void aFormItemSubmittedToItsHandlerIsHandledFromHisToDoList() throws Exception {
        List<EditText> fields = new ArrayList<>();
        Activity form = newItem(fields);
        // The starter of a free-flow item chooses its handler.
        start.tapInto("Send to");
        for (String row : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Bob Li", "OK(1)"}) start.tap(row);
        start.waitFor(() -> start.front() == form);
        // A required field left empty keeps the form open.
        start.tap("Submit");
        for (int i = 0; i < 10; i++) start.step();
        assertFalse(form.isFinishing());
        assertTrue(shown().contains("Days cannot be empty"));
        fields.get(1).setText("2");
        start.tap("Submit");
        start.waitFor(form::isFinishing);
        // Bob finds it in his to-do list, opens it and ends it with a comment.
        handle("bob", "Finish", "Approved");
        // Handled, it is no longer waiting for him.
        start.tapInto("Back");
        PartSteps.open(start, "Discover", "My work", "Updated");
        assertFalse(shown().contains("Leave in May"));
    }

    /** From My work back to the main screen, Me → Log out, and the user signs in. */
    void signInFromMyWork(String user) {
        start.tapInto("Back");
        start.tap("Me");
        start.tapInto("Log out");
        start.loginAs(user, user + "123");
    }

    /** Discover → My work → the item, until its form shows; the list it was opened from. */
    Activity openItem() {
        Activity list = PartSteps.open(start, "Discover", "My work", "Leave in May");
        PartSteps.tap(start, "Leave in May");
        PartSteps.waitShows(start, "Family visit");
        return list;
    }

    /** The user, signed in from My work, opens the item and handles it with a comment (after the option, if one). */
    void handle(String user, String option, String comment) {
        signInFromMyWork(user);
        Activity list = openItem();
        PartSteps.tap(start, "Handle");
        if (option != null) PartSteps.tap(start, option);
        PartSteps.waitShows(start, "Your comment");
        ((EditText) start.front().findViewById(R.id.comment_view)).setText(comment);
        start.tap("Submit");
        start.waitFor(() -> start.front() == list);
    }

    /** An item sent to two handlers to countersign still names them both to the one yet to countersign after the other has. */
    @Test
    public void aCountersignItemNamesItsHandlersAfterOneOfThemCountersigns() {
        List<EditText> fields = new ArrayList<>();
        Activity form = newItem(fields);
        fields.get(1).setText("2");
        start.tapInto("Send to");
        for (String row : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Bob Li"}) start.tap(row);
        start.front().onBackPressed();
        for (String row : new String[]{"Sales", "Carol Wang", "OK(2)"}) start.tap(row);
        start.waitFor(() -> start.front() == form);
        start.tap("Countersign");
        assertTrue(start.switchedOn("Countersign"));
        start.tap("Submit");
        start.waitFor(form::isFinishing);
        // Bob countersigns first; Carol's item still names both of them.
        handle("bob", null, "Agreed");
        signInFromMyWork("carol");
        openItem();
        assertTrue(shown(), shown().contains("Alice Chen sent it to Bob Li,Carol Wang to countersign"));
    }

    @Test
    public void aSavedDraftIsListedInMyWorkAndOpensWithItsValues() {
        List<EditText> fields = new ArrayList<>();
        Activity form = newItem(fields);
        fields.get(1).setText("2");
        start.tap("Save draft");
        start.waitFor(form::isFinishing);
        // Back in My work, its own items: the drafts row shows their number and opens the list.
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
