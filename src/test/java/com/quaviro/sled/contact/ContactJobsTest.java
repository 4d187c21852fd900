package com.quaviro.sled.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.ChatFragmentActivity;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.contact.selector.ContactSelectorActivity;
import com.quaviro.message.ChatPeer;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.module.ContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The contact jobs from the program's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    AppStart start;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        MessageService.getClient().stopRun();
        // As in a new process: the contact API reads this start's preferences (AppInit sets the
        // modules up once a process).
        ModuleApiManager.setContactApi(new ContactApi());
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** Logs in and opens the contacts tab. */
    MainActivity contactsOf(String user, String password) {
        start.launch();
        MainActivity main = start.loginAs(user, password);
        // The login's contact sync runs on in the background; its group list would overwrite a change made meanwhile.
        start.waitFor(() -> ModuleApiManager.getContactApi().hasBaseData("u-" + user));
        main.selectTab(main.indexOfTab("Contact"));
        run();
        return main;
    }

    /** Lets the program run for a second (screens, background calls). */
    void run() {
        for (int i = 0; i < 20; i++) {
            start.step();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs until the dialog in front (a progress or result dialog) has closed. */
    void settle() {
        start.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** What the user sees in front: the open dialog, else the front screen. */
    View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : start.front().getWindow().getDecorView();
    }

    String texts() {
        StringBuilder sb = new StringBuilder();
        for (View v : views(screen(), TextView.class)) sb.append(((TextView) v).getText()).append('\n');
        return sb.toString();
    }

    /** Taps what shows the text (the row or button holding it), once it shows, and lets the program run. */
    void tap(String text) {
        View[] found = {null};
        start.waitFor(() -> (found[0] = shown(text)) != null);
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        run();
    }

    View shown(String text) {
        for (View v : views(screen(), TextView.class))
            if (text.contentEquals(((TextView) v).getText())) return v;
        return null;
    }

    /** Runs until what the user sees in front holds the text. */
    void shows(String text) {
        start.waitFor(() -> texts().contains(text));
    }

    /** Types into the first text field in front. */
    void type(String text) {
        ((EditText) views(screen(), EditText.class).get(0)).setText(text);
        run();
    }

    static java.util.List<View> views(View view, Class<?> type) {
        java.util.List<View> found = new java.util.ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return found;
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    @Test
    public void firstLoginSyncsTheContacts() {
        start.launch();
        start.loginAs("alice", "alice123");
        assertTrue(AuthManager.hasBaseData("u-alice"));
        assertEquals("Bob Li", DUserModel.getUserById("u-bob").getName());
        assertNotNull(DOrganizationModel.getById("o-dev"));
        assertEquals("Project team", DGroupModel.getById("g-project").getName());
        assertNull(DGroupModel.getById("g-sales")); // not one of hers
        assertEquals("Company News", DAccountModel.getById("a-news").getName());
        assertNotNull(DEnterpriseModel.getEnterpriseByECode("acme.example"));
    }

    @Test
    public void organisationTreeDownToAUserCardItsMessageSearchAndAChat() throws Exception {
        // alice, from her phone, and bob have written to carol about the shipment
        for (String[] said : new String[][]{{"alice", "Shipment leaves Monday"}, {"bob", "Shipment is late"}}) {
            ChatPeer peer = new ChatPeer(start.backend, said[0], said[0] + "123");
            peer.message(1, "u-carol", 1, said[1], null);
            peer.next(13);
            peer.close();
            Thread.sleep(2);
        }
        contactsOf("carol", "carol123");
        // then alice sends her two pictures and two files, and bob one file
        ChatPeer alice = new ChatPeer(start.backend, "alice", "alice123"), bob = new ChatPeer(start.backend, "bob", "bob123");
        for (String name : new String[]{"a.png", "one.txt", "b.png", "two.txt"})
            alice.message(1, "u-carol", name.endsWith(".png") ? 2 : 3, ChatPeer.stored(start.app.getCacheDir(), name).toString(), null);
        String last = alice.message(1, "u-carol", 1, "That is all", null), bobs = bob.message(1, "u-carol", 3, ChatPeer.stored(start.app.getCacheDir(), "bob.txt").toString(), null);
        start.waitFor(() -> DMessageModel.getById(last) != null && DMessageModel.getById(bobs) != null);
        tap("Organisation");
        tap("Acme Trading Ltd");
        shows("Sales");
        tap("Development");
        shows("Bob Li");
        tap("Alice Chen");
        shows("Acme Trading Ltd/Development");
        // her phones and mail, whom the contact permission fetched with the sign-in's base data lets carol see; one
        // message search, in a row that does something
        shows("13800000001");
        assertTrue(texts(), texts().contains("010-5550101") && texts().contains("alice@acme.example"));
        assertEquals(texts().indexOf("Search messages"), texts().lastIndexOf("Search messages"));
        assertTrue(texts(), !texts().contains("Search in chat"));
        // which finds the word in the chat with alice, not in the one with bob
        tap("Search messages");
        type("shipment");
        shows("Shipment leaves Monday");
        assertTrue(texts(), !texts().contains("Shipment is late"));
        tap("Back");
        // her chat's files: her two pictures and two files, not bob's; a picture and a file open
        tap("Chat files");
        shows("two.txt");
        androidx.recyclerview.widget.RecyclerView files = start.front().findViewById(R.id.recycler_view);
        assertEquals(4, files.getAdapter().getItemCount());
        assertTrue(texts(), !texts().contains("bob.txt"));
        int first = 0; // (messages sent in one millisecond may come in either order)
        while (files.getAdapter().getItemViewType(first) != 2) first++;
        android.app.Activity list = start.front();
        // tapped once its row shows (the list may still be laying out its rows)
        final int picture = first;
        start.waitFor(() -> files.findViewHolderForAdapterPosition(picture) != null);
        files.findViewHolderForAdapterPosition(picture).itemView.performClick();
        start.waitFor(() -> start.front() != list && texts().contains(".png"));
        tap("Back");
        tap("one.txt");
        shows("Download");
        assertTrue(texts(), texts().startsWith("Back\none.txt\n"));
        tap("Back");
        tap("Back");
        alice.close();
        bob.close();
        tap("Send message");
        assertTrue(start.front() instanceof ChatFragmentActivity);
        assertTrue(texts().startsWith("Back\nAlice Chen\n"));
    }

    /**
     * A user card's More → "Post visibility" changes the access on the server, and Me →
     * Privacy lists the accounts the server gives: Dave, whom the data keeps from alice's posts, and now Bob.
     */
    @Test
    public void postVisibilityFromAUserCardIsListedUnderPrivacy() {
        contactsOf("alice", "alice123");
        tap("Organisation");
        tap("Acme Trading Ltd");
        tap("Development");
        tap("Bob Li");
        tap("More");
        tap("Post visibility");
        start.waitFor(() -> start.front().findViewById(R.id.ignored_view).isEnabled());
        start.tap("People whose posts I don't see");
        settle();
        start.front().finish();
        run();
        // opened again, the screen shows it from the server
        tap("More");
        tap("Post visibility");
        start.waitFor(() -> start.front().findViewById(R.id.ignored_view).isEnabled());
        assertTrue(start.switchedOn("People whose posts I don't see"));
        assertTrue(!start.switchedOn("People who cannot see my posts"));
        while (!(start.front() instanceof MainActivity)) {
            start.front().finish();
            run();
        }
        start.tap("Me");
        start.tap("Privacy");
        start.tap("People whose posts I don't see");
        shows("Bob Li");
        start.front().finish();
        run();
        start.tap("People who cannot see my posts");
        shows("Dave Zhao");
        assertTrue(!texts().contains("Bob Li"));
    }

    @Test
    public void joinAGroupByItsCode() {
        contactsOf("alice", "alice123");
        tap("My group");
        shows("Project team");
        tap("+");
        tap("Join group");
        tap("Choose a group");
        tap("Sales club"); // a group with a code: not joined without it
        shows("wrong join password");
        settle();
        assertNull(DGroupModel.getById("g-sales"));
        start.front().finish();
        run();
        tap("+");
        tap("Join group");
        tap("Join with a group code");
        // a code typed, then cancelled before the group is found: no join screen opens
        android.app.Activity groups = start.front();
        ((EditText) views(screen(), EditText.class).get(0)).setText("2468");
        shown("Cancel").performClick();
        run();
        assertEquals(groups, start.front());
        tap("+");
        tap("Join group");
        tap("Join with a group code");
        type("1357"); // no group has it
        assertTrue(start.front() instanceof MainActivity || !texts().contains("Join group"));
        type("2468");
        tap("Join group");
        settle();
        assertTrue(texts().startsWith("Back\nSales club\n")); // its chat
        assertEquals("Sales club", DGroupModel.getById("g-sales").getName());
    }

    @Test
    public void followAndUnfollowServiceAccounts() {
        contactsOf("alice", "alice123");
        tap("Service accounts");
        tap("+");
        tap("Follow"); // IT Helpdesk's button
        settle();
        assertTrue(DAccountModel.getById("a-it").isFollow());
        tap("Unfollow"); // Company News's
        tap("OK");
        settle();
        assertTrue(!DAccountModel.getById("a-news").isFollow());
    }

    @Test
    public void aUserOfNoCompanyCreatesOneAndSignsInAgainIntoIt() throws Exception {
        // Acme's admin has invited her number ten times
        asUser(start.backend, "alice", "alice123", "uam/api/enterprise/invite", "mobile=" + String.join(",", java.util.Collections.nCopies(10, "13800000005")));
        start.launch();
        // Back on the company screen, then signed in again: the login screen takes input each time.
        for (int i = 0; i < 2; i++) {
            assertTrue(start.front().findViewById(R.id.login_view).isEnabled());
            ((TextView) start.front().findViewById(R.id.user_name_view)).setText("erin");
            ((TextView) start.front().findViewById(R.id.pass_word_view)).setText("erin123");
            start.front().findViewById(R.id.login_view).performClick();
            start.waitFor(() -> !(start.front() instanceof LoginActivity));
            run();
            if (i == 0) start.front().onBackPressed();
            run();
        }
        // the invitations show each once, and the end of the list loads none again
        tap("Join a company");
        androidx.recyclerview.widget.RecyclerView invites = start.front().findViewById(R.id.recyclerView);
        start.waitFor(() -> invites.getAdapter().getItemCount() >= 10);
        invites.scrollToPosition(invites.getAdapter().getItemCount() - 1);
        run();
        assertEquals(10, invites.getAdapter().getItemCount());
        start.front().onBackPressed();
        run();
        tap("Create a company");
        shows("Enter the company name");
        type("Erin Studio");
        tap("Create a company");
        shows("Created");
        settle();
        start.waitFor(() -> start.front() instanceof LoginActivity);
        assertTrue(start.front().findViewById(R.id.login_view).isEnabled());
        start.loginAs("erin", "erin123");
        assertEquals("Erin Studio", AuthManager.getLoginInfo().getUserModel().getEName());
        // her contacts hold her company's organisations alone
        start.waitFor(() -> ModuleApiManager.getContactApi().hasBaseData("u-erin"));
        start.tap("Contacts");
        tap("Organisation");
        start.waitFor(() -> texts().indexOf("Erin Studio") != texts().lastIndexOf("Erin Studio")); // the title and its row
        assertTrue(texts(), !texts().contains("Acme Trading Ltd"));
    }

    /** In the contact picker: Bob from Development, back up, Carol from Sales, then OK. */
    void chooseBobAndCarol() {
        tap("Organisation");
        tap("Acme Trading Ltd");
        tap("Development");
        tap("Bob Li");
        start.front().onBackPressed();
        run();
        tap("Sales");
        tap("Carol Wang");
        tap("OK(2)");
        settle();
    }

    @Test
    public void startAChatWithChosenContacts() {
        contactsOf("alice", "alice123");
        tap("+");
        tap("Start chat");
        chooseBobAndCarol();
        assertTrue(start.front() instanceof ChatFragmentActivity);
        assertEquals("Alice Chen,Bob Li,Carol Wang", start.front().getIntent().getStringExtra("talkWithName"));
        DGroupModel group = DGroupModel.getById(start.front().getIntent().getStringExtra("talkWithId"));
        assertEquals("Alice Chen,Bob Li,Carol Wang", group.getName());
    }

    @Test
    public void startAChatWithAChosenGroupBringsItsMembers() {
        contactsOf("alice", "alice123");
        tap("+");
        tap("Start chat");
        tap("My group");
        tap("Project team"); // Alice, Bob and Carol
        start.front().onBackPressed();
        run();
        tap("Organisation");
        tap("Acme Trading Ltd");
        tap("Sales");
        tap("Carol Wang");
        tap("OK(2)");
        settle();
        assertEquals("Alice Chen,Carol Wang,Bob Li", start.front().getIntent().getStringExtra("talkWithName"));
    }

    @Test
    public void searchContactsByName() {
        contactsOf("alice", "alice123");
        tap("Search");
        type("Bob Li"); // users by their whole name
        start.waitFor(() -> texts().indexOf("Bob Li") != texts().lastIndexOf("Bob Li")); // in the field and found
        type("Project"); // groups by a part of theirs
        shows("Groups\nProject team\n");
        assertEquals(texts().indexOf("Project team"), texts().lastIndexOf("Project team")); // each hit once
        assertTrue(!texts().contains("Bob Li"));
    }

    @Test
    public void sendAFriendRequest() throws Exception {
        contactsOf("alice", "alice123");
        tap("+");
        tap("Add friend");
        type("Carol");
        tap("Search");
        tap("Carol Wang");
        tap("Add friend");
        shows("I am Alice Chen"); // the request's words, as the screen offers them
        tap("Send");
        settle();
        while (!(start.front() instanceof MainActivity)) {
            start.front().finish();
            run();
        }
        tap("New friends");
        shows("Carol Wang\nI am Alice Chen\nPending\n");
        start.front().finish();
        run();
        // carol accepts on her phone while alice is signed in: her answer comes at once
        asUser(start.backend, "carol", "carol123", "uam/api/friend/approve", "friendId=u-alice");
        start.tap("Messages");
        shows("I accepted your request. We can chat now.");
        start.tap("Contacts");
        tap("New friends");
        shows("Carol Wang\nI am Alice Chen\nAdded\n");
        start.front().finish();
        run();
        tap("My friends");
        shows("Carol Wang");
    }

    @Test
    public void anOrganisationCardCountsAndListsItsEnabledPeople() {
        contactsOf("alice", "alice123");
        tap("Organisation");
        tap("Acme Trading Ltd");
        tap("Sales");
        shows("Carol Wang");
        tap("Card");
        tap("1 people"); // not dave, whose account is disabled
        shows("Carol Wang");
        assertTrue(texts(), !texts().contains("Dave Zhao"));
    }

    /** Clearing the search inside a department shows the department again, under its breadcrumb. */
    @Test
    public void clearingTheSearchInADepartmentShowsItsBreadcrumbAgain() {
        contactsOf("alice", "alice123");
        tap("Organisation");
        tap("Acme Trading Ltd");
        tap("Sales");
        shows("Carol Wang");
        View breadcrumb = start.front().findViewById(R.id.tree_indicator);
        assertTrue(breadcrumb.isShown());
        type("Carol");
        start.waitFor(() -> !breadcrumb.isShown());
        type("");
        assertTrue(texts(), breadcrumb.isShown());
    }

    /** The star on Bob's card and the Sales card's do-not-disturb, set by carol of Sales, hold on the cards opened again and after a restart, and turn off again. */
    @Test
    public void theStarOfAUserCardAndTheDoNotDisturbOfAnOrganisationCardHold() throws Exception {
        contactsOf("carol", "carol123");
        for (boolean on : new boolean[]{true, false}) {
            card("Development", "Bob Li").findViewById(R.id.favorite_view).performClick();
            card("Sales", "Card");
            start.tap("Do not disturb");
            start.waitFor(() -> ContactService.getUserById("u-bob").blockingFirst().isMarked() == on);
            start.waitFor(() -> { // the do-not-disturb request reaches the server after the star
                try {
                    return asUser(start.backend, "carol", "carol123", "uam/api/org/getOrgById?orgId=o-sales", null).contains("\"msgReceiveType\":" + (on ? 1 : 0));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            for (int i = 0; i < 2; i++) {
                if (i == 1) start.restart();
                assertEquals(on, ((android.widget.Checkable) card("Development", "Bob Li").findViewById(R.id.favorite_view)).isChecked());
                card("Sales", "Card");
                assertEquals(on, start.switchedOn("Do not disturb"));
            }
        }
    }

    /** From the main screen's contacts: Organisation → Acme Trading Ltd → the department → the row; the card it opens, once loaded. */
    android.app.Activity card(String department, String row) {
        while (!(start.front() instanceof MainActivity)) {
            start.front().finish();
            run();
        }
        start.tap("Contacts");
        for (String step : new String[]{"Organisation", "Acme Trading Ltd", department, row}) tap(step);
        View loading = start.front().findViewById(R.id.loading_view);
        start.waitFor(() -> loading == null || loading.getVisibility() != View.VISIBLE);
        return start.front();
    }

    @Test
    public void createAGroupWithChosenMembers() {
        contactsOf("alice", "alice123");
        tap("My group");
        tap("+");
        tap("Create group");
        tap("OK(0)"); // nobody chosen: no group
        assertTrue(start.front() instanceof ContactSelectorActivity);
        chooseBobAndCarol();
        assertTrue(start.front() instanceof ChatFragmentActivity);
        DGroupModel group = DGroupModel.getById(start.front().getIntent().getStringExtra("talkWithId"));
        assertEquals("Alice Chen,Bob Li,Carol Wang", group.getName());
        assertEquals("u-alice", group.getOwnerId());
        assertEquals(3, group.getUsers().size());
    }

    @Test
    public void renameAGroupAndChangeItsMembers() {
        contactsOf("alice", "alice123");
        tap("My group");
        tap("Project team");
        tap("Manage group");
        tap("Name and notes");
        tap("Project team");
        type("Project alpha");
        tap("OK");
        tap("OK");
        settle();
        assertEquals("Project alpha", DGroupModel.getById("g-project").getName());
        tap("Members and admins");
        tap("More");
        tap("Delete group member");
        tap("Bob Li");
        tap("OK");
        tap("OK"); // Remove?
        settle();
        assertTrue(!DGroupModel.getById("g-project").hasUser("u-bob"));
        assertTrue(!texts().contains("Bob Li"));
        tap("More");
        tap("Invite members");
        tap("Organisation");
        tap("Acme Trading Ltd");
        tap("Development");
        tap("Bob Li");
        tap("OK(1)");
        settle();
        assertTrue(DGroupModel.getById("g-project").hasUser("u-bob"));
    }

    @Test
    public void muteAndDissolveAGroup() {
        contactsOf("alice", "alice123");
        tap("My group");
        tap("Project team");
        start.front().findViewById(R.id.no_disturbing_view).performClick();
        // The server keeps the option: the group as it sends it is muted for her.
        start.waitFor(() -> ContactService.getGroupByGroupId("g-project").blockingFirst().getMsgReceiveType() == 1);
        tap("Remove group");
        shows("Remove this group? Its members will no longer get its messages.");
        tap("OK");
        settle();
        assertNull(DGroupModel.getById("g-project"));
        assertTrue(!texts().contains("Project team"));
        assertNull(ContactService.getGroupByGroupId("g-project").onErrorReturnItem(new DGroupModel()).blockingFirst().getGroupId());
    }

    /** A user's own device: signs in to the server and makes one call there (a GET without a form). */
    public static String asUser(stubs.server.Backend backend, String user, String password, String path, String form) throws Exception {
        String token = new org.json.JSONObject(http(backend.url("sso/oauth2/token"), "Basic "
                + java.util.Base64.getEncoder().encodeToString("link-android:link-android-secret".getBytes()),
                "grant_type=password&username=" + user + "&password=" + password)).getString("access_token");
        return http(backend.url(path), "Bearer " + token, form);
    }

    static String http(String url, String authorization, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestProperty("Authorization", authorization);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void acceptAFriendRequest() throws Exception {
        // Erin, of another company (not in Alice's directory), asks from her phone.
        asUser(start.backend, "erin", "erin123", "uam/api/friend/add", "friendId=u-alice&content=Erin here");
        contactsOf("alice", "alice123");
        // The request reaches her over the message link.
        start.waitFor(() -> ApplyFriendUserModel.isExists("u-erin"));
        tap("New friends");
        shows("Erin Xu\nErin here\nAccept\n");
        tap("Accept");
        tap("OK"); // accept, not as a temporary friend
        settle();
        shows("Erin Xu\nErin here\nAdded\n");
        assertTrue(DUserModel.isFriend("u-erin"));
        start.front().finish();
        tap("My friends");
        assertTrue(!(start.front() instanceof MainActivity));
        shows("Erin Xu");
    }

    /** The device's address book, as the contacts provider serves its phone numbers. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"Bob Li", "138 0000 0002"});
            cursor.addRow(new Object[]{"Erin Xu", "138-0000-0005"});
            cursor.addRow(new Object[]{"Fax", null});
            return cursor;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContactsAreMatchedAndInvited() throws Exception {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        contactsOf("alice", "alice123");
        tap("Phone contacts");
        tap("Phone contacts"); // the invite screen's: the device's contacts
        // the phone turned: the picker is made again and still hands the checked contacts on
        start.screens.get(start.screens.size() - 1).recreate();
        shows("Bob Li\n13800000002\nIn directory\nErin Xu\n13800000005\n");
        assertTrue(!texts().contains("Fax"));
        tap("Erin Xu");
        tap("OK(1)");
        tap("Invite to use the app");
        settle();
        assertTrue(asUser(start.backend, "erin", "erin123", "uam/api/enterprise/getContextInviteRecords", null).contains("\"mobile\":\"13800000005\""));
    }
}
