package com.quaviro.message;

import static com.quaviro.message.ChatPeer.click;
import static com.quaviro.message.ChatPeer.content;
import static com.quaviro.message.ChatPeer.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.contact.ContactJobsTest;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ILinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.Base64Util;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.SearchBarView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The chat jobs: alice in the app, bob on the message link as another device. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    AppStart start;
    ChatPeer bob;

    @Before
    public void setUp() throws Exception {
        stopLinkClients();
        start = new AppStart();
        bob = new ChatPeer(start.backend, "bob", "bob123");
    }

    @After
    public void tearDown() throws Exception {
        bob.close();
        // The app's statics outlive a test: alice signs out, and the link client stops as the link service's stop command does.
        ModuleApiManager.getAuthApi().logout();
        MessageService.onStartCommandStatic(new Intent(CommonStatic.ACTION_APNS_STOP_SERVICE));
        start.stop();
        stopLinkClients();
    }

    /**
     * A link client stops 3 s after it is told to, on a thread of its own: none is left running into
     * another test, where it would sign in to that test's server as the same device (the server then
     * closes that device's other connection, the one the test sends on).
     */
    static void stopLinkClients() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof ILinkMessageClient) {
                ((ILinkMessageClient<?>) thread).stopRun();
                thread.join(30000);
            }
    }

    void signIn() {
        start.launch();
        start.loginAs("alice", "alice123");
    }

    /** Waits for the next message of this type from alice that the peer's device gets (others are passed over), running the app meanwhile. */
    JSONObject gets(ChatPeer peer, int msgType) {
        return peer.gets(start, msg -> msg.optInt("msg_type") == msgType && "u-alice".equals(msg.optString("from_id")));
    }

    @Test
    public void conversationListShowsArrivingMessagesWithUnreadCount() throws Exception {
        signIn();
        bob.message(1, "u-alice", 1, "Hello Alice", null);
        start.waitFor(() -> AppStart.texts(start.front()).contains("Hello Alice"));
        bob.message(1, "u-alice", 1, "Lunch at noon?", null);
        start.waitFor(() -> AppStart.texts(start.front()).contains("Lunch at noon?"));
        String list = AppStart.texts(start.front());
        assertTrue(list, list.contains("Bob Li\n"));
        assertTrue(list, list.contains("\n2\n"));
        assertFalse(list, list.contains("Hello Alice"));
    }

    @Test
    public void offlineMessagesArriveAtSignInAndAfterTheLinkReconnectsWithAnExpiredToken() throws Exception {
        bobSendsWhileAliceIsOffline("Are you there?", "Call me later");
        start.backend.tokenSeconds = 3;
        signIn();
        Activity chat = ChatPeer.openChat(start, "Bob Li", "Call me later");
        assertTrue(AppStart.texts(chat).contains("Are you there?"));
        chat.finish();

        // The host runs the link service the app started; the network goes, and the link with it.
        Robolectric.buildService(MessageService.class, shadowOf(start.app).getNextStartedService()).create();
        ConnectivityManager cm = (ConnectivityManager) start.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // (the service registers its receiver on its own thread: the news is told until the link has heard it)
        start.waitFor(() -> {
            start.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return AppStart.texts(start.front()).contains("not connected");
        });
        bobSendsWhileAliceIsOffline("Missed this one", "And this one");
        // By now the sign-in's token has expired: the link is refused (99), refreshes it and verifies again.
        Thread.sleep(3000);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        start.waitFor(() -> AppStart.texts(start.front()).contains("\n2\nBob Li\n"));
        String shown = AppStart.texts(ChatPeer.openChat(start, "Bob Li", "And this one"));
        assertTrue(shown, shown.contains("Missed this one\nAnd this one"));
    }

    /** Each text in turn, once the link has stored the one before (the stand-in times a message in milliseconds). */
    void bobSendsWhileAliceIsOffline(String... texts) throws Exception {
        for (String text : texts) {
            bob.message(1, "u-alice", 1, text, null);
            assertFalse(bob.next(13).getBoolean("online"));
            Thread.sleep(2);
        }
    }

    @Test
    public void sendTextPictureAndFile() throws Exception {
        bob.message(1, "u-alice", 1, "Send me the photo", null);
        signIn();
        Activity chat = ChatPeer.openChat(start, "Bob Li", "Send me the photo");
        chat.findViewById(R.id.send_view).performClick();
        assertEquals("Nothing to send", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.input_edit_text)).setText("Here it comes");
        chat.findViewById(R.id.send_view).performClick();
        JSONObject text = gets(bob, 1);
        assertEquals("Here it comes", content(text));
        assertEquals("u-alice", text.getString("from_id"));

        File png = new File(start.app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(chat, R.id.picture_view, png);
        JSONObject picture = gets(bob, 2);
        assertEquals("photo.png", new JSONObject(content(picture)).getString("file_name"));
        assertArrayEquals(Files.readAllBytes(png.toPath()), stored(new JSONObject(content(picture)).getString("download_url")));

        File notes = new File(start.app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "meeting notes".getBytes());
        pick(chat, R.id.file_view, notes);
        JSONObject file = gets(bob, 3);
        assertEquals("meeting notes", new String(stored(new JSONObject(content(file)).getString("download_url"))));
        start.waitFor(() -> AppStart.texts(chat).contains("notes.txt"));
    }

    /**
     * A complex message (type 99) whose contents are missing or empty shows in the chat with the messages after it; a
     * voice message whose clip cannot be played, tapped, is not left marked as playing.
     */
    @Test
    public void complexMessagesWithoutContentsShowInTheChat() throws Exception {
        bob.message(1, "u-alice", 99, "{\"type\":0,\"brief\":\"Notice\"}", null);
        bob.message(1, "u-alice", 99, "{\"type\":5,\"brief\":\"Digest\",\"contents\":[]}", null);
        bob.message(1, "u-alice", 6, "{\"file_name\":\"hello.amr\",\"download_url\":\"gone\",\"time_long\":4}", null);
        bob.message(1, "u-alice", 1, "See above", null);
        signIn();
        Activity chat = ChatPeer.openChat(start, "Bob Li", "See above");
        click(chat, "4\"");
        start.step();
        assertTrue(AppStart.texts(chat), AppStart.texts(chat).contains("\u25B6 4\""));
    }

    /** A voice message played through the earpiece (the user's setting) and stopped leaves the phone's audio in normal mode. */
    @Test
    public void aVoiceMessageStoppedOnTheEarpieceEndsTheEarpieceMode() throws Exception {
        bob.message(1, "u-alice", 6, "{\"file_name\":\"hello.amr\",\"download_url\":\"gone\",\"time_long\":4}", null);
        signIn();
        start.tap("Me");
        start.tap("Play voice through the earpiece");
        start.tap("Messages");
        Activity chat = ChatPeer.openChat(start, "Bob Li", "4\"");
        AudioManager audio = (AudioManager) start.app.getSystemService(Context.AUDIO_SERVICE);
        click(chat, "4\"");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        click(chat, "4\"");
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /** A complex message's page item opens on a tap; the page's sign-in link sends the user's login ticket back to a page of the sign-in domains only. */
    @Test
    public void messagePageSignsInOnlyAPageOfTheSignInDomains() throws Exception {
        bob.message(1, "u-alice", 99, "{\"type\":0,\"brief\":\"Notice\",\"contents\":[{\"content\":\"Read the notice\",\"action_type\":2,\"action_param\":\"<p>Notice</p>\"}]}", null);
        signIn();
        click(ChatPeer.openChat(start, "Bob Li", "Read the notice"), "Read the notice");
        start.waitFor(() -> start.front() instanceof com.quaviro.sled.activity.AppMessageWebActivity);
        android.webkit.WebView view = start.front().findViewById(R.id.webView);
        String page = start.backend.configUrl() + "/web/about.html", outside = page.replace("127.0.0.1", "localhost");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "link://cgi-bin/authorize?returnUrl=" + Uri.encode(outside));
        start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(view).getLastLoadedUrl() != null);
        assertNull(shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "link://cgi-bin/authorize?returnUrl=" + Uri.encode(page));
        start.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(page + "?login_ticket="));
    }

    /** Taps the button and answers the content picker it opens with the file. */
    void pick(Activity chat, int button, File file) {
        chat.findViewById(button).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    byte[] stored(String fileId) throws Exception {
        return new URL(start.backend.url("store") + "/store/getFile?fileId=" + fileId).openStream().readAllBytes();
    }

    @Test
    public void readReceiptsAndDeleteAfterRead() throws Exception {
        String confirm = bob.message(1, "u-alice", 1, "Please confirm", new JSONObject().put("is_need_read_receipt", true));
        String secret = bob.message(1, "u-alice", 1, "Secret code 42", new JSONObject().put("is_delete_after_read", true));
        signIn();
        Activity chat = ChatPeer.openChat(start, "Bob Li", "Read once");
        assertFalse(AppStart.texts(chat).contains("Please confirm"));
        click(chat, "Read receipt requested");
        JSONObject receipt = new JSONObject(content(gets(bob, 95)));
        assertEquals(2, receipt.getInt("cmd"));
        assertEquals(confirm, receipt.getString("readMsgIds"));
        start.waitFor(() -> AppStart.texts(chat).contains("Please confirm"));

        click(chat, "Read once");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Secret code 42"));
        JSONObject read = new JSONObject(content(gets(bob, 95)));
        assertEquals(1, read.getInt("cmd"));
        assertEquals(secret, read.getString("readMsgIds"));
        start.front().finish();
        start.waitFor(() -> start.front() == chat && !AppStart.texts(chat).contains("Read once"));
        assertNull(DMessageModel.getById(secret));
    }

    @Test
    public void senderSeesItsReceiptMessageReadAndItsDeleteAfterReadMessageGoAfterReading() throws Exception {
        bob.message(1, "u-alice", 1, "Any news?", null);
        signIn();
        Activity chat = ChatPeer.openChat(start, "Bob Li", "Any news?");
        send(chat, R.id.rec_receipt_check_view, "Confirm the budget");
        JSONObject budget = gets(bob, 1);
        assertTrue(budget.getBoolean("is_need_read_receipt"));
        start.waitFor(() -> AppStart.texts(chat).contains("Confirm the budget\nUnread"));
        bob.message(1, "u-alice", 95, new JSONObject().put("cmd", 2).put("readMsgIds", budget.getString("msg_id")).toString(), null);
        start.waitFor(() -> AppStart.texts(chat).contains("Confirm the budget\nRead"));

        send(chat, R.id.delete_after_read_check_view, "Door code 1234");
        JSONObject code = gets(bob, 1);
        assertTrue(code.getBoolean("is_delete_after_read"));
        bob.message(1, "u-alice", 95, new JSONObject().put("cmd", 1).put("readMsgIds", code.getString("msg_id")).toString(), null);
        start.waitFor(() -> !AppStart.texts(chat).contains("Door code"));
        assertNull(DMessageModel.getById(code.getString("msg_id")));
    }

    @Test
    public void aMessageToAGroupOneIsNotInShowsFailed() throws Exception {
        signIn();
        start.waitFor(() -> ModuleApiManager.getContactApi().hasBaseData("u-alice"));
        // she leaves the project group from another device: the server no longer counts her, her phone still lists it
        io.reactivex.Observable.fromCallable(() -> com.quaviro.sled.business.ContactBusiness.updateGroup(com.quaviro.sled.model.DGroupModel.getById("g-project"),
                null, java.util.List.of("u-alice"))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingFirst();
        start.tap("Contacts");
        start.tapInto("My group");
        start.tapInto("Project team");
        Activity chat = start.tapInto("Enter chat");
        send(chat, 0, "Can I join?");
        RecyclerView list = chat.findViewById(R.id.chat_recycle_view);
        start.waitFor(() -> list.getChildCount() > 0
                && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.send_status_failed).getVisibility() == View.VISIBLE);
        assertTrue(AppStart.texts(chat).contains("Can I join?"));
    }

    @Test
    public void aFailedMuteCheckAnswersACallerThatAsksAgain() throws Exception {
        signIn();
        Boolean[] again = {null};
        // the server knows no such group, so its check fails; the caller, told so, asks once more
        com.quaviro.sled.utils.GroupSilentRelieveHelper helper = com.quaviro.sled.utils.GroupSilentRelieveHelper.getInstance();
        helper.start("g-none", ok -> helper.start("g-none", ok2 -> again[0] = ok2));
        start.waitFor(() -> again[0] != null);
        assertFalse(again[0]);
    }

    /** Sends a text with only this option of the chat checked. */
    void send(Activity chat, int option, String text) {
        for (int id : new int[]{R.id.rec_receipt_check_view, R.id.delete_after_read_check_view})
            ((CheckBox) chat.findViewById(id)).setChecked(id == option);
        ((EditText) chat.findViewById(R.id.input_edit_text)).setText(text);
        chat.findViewById(R.id.send_view).performClick();
    }

    @Test
    public void recallDeleteAndPinConversations() throws Exception {
        ChatPeer carol = new ChatPeer(start.backend, "carol", "carol123");
        String hi = bob.message(1, "u-alice", 1, "Hi from Bob", null);
        carol.message(1, "u-alice", 1, "Hi from Carol", null);
        signIn();
        Activity chat = ChatPeer.openChat(start, "Bob Li", "Hi from Bob");
        assertNull("only one's own messages are recalled in a chat", ChatPeer.find(menu(chat, "Hi from Bob"), "Recall"));
        shadowOf(start.app).getLatestPopupWindow().dismiss();
        ((EditText) chat.findViewById(R.id.input_edit_text)).setText("Wrong chat, sorry");
        chat.findViewById(R.id.send_view).performClick();
        String sent = gets(bob, 1).getString("msg_id");
        // Recall is offered once the message is shown sent.
        start.waitFor(() -> {
            boolean sentShown = ChatPeer.find(menu(chat, "Wrong chat"), "Recall") != null;
            if (!sentShown) shadowOf(start.app).getLatestPopupWindow().dismiss();
            return sentShown;
        });
        click(shadowOf(start.app).getLatestPopupWindow().getContentView(), "Recall");
        JSONObject recall = gets(bob, 66);
        assertEquals(sent, content(recall));
        start.waitFor(() -> AppStart.texts(chat).contains("You recalled a message"));
        bob.message(1, "u-alice", 66, hi, null);
        start.waitFor(() -> !AppStart.texts(chat).contains("Hi from Bob"));
        chat.finish();

        start.waitFor(() -> AppStart.texts(start.front()).indexOf("Bob Li") < AppStart.texts(start.front()).indexOf("Carol Wang"));
        click(menu(start.front(), "Carol Wang"), "Pinned message");
        start.waitFor(() -> AppStart.texts(start.front()).indexOf("Carol Wang") < AppStart.texts(start.front()).indexOf("Bob Li"));
        click(menu(start.front(), "Carol Wang"), "Unpin");
        start.waitFor(() -> AppStart.texts(start.front()).indexOf("Bob Li") < AppStart.texts(start.front()).indexOf("Carol Wang"));
        click(menu(start.front(), "Bob Li"), "Delete message");
        start.waitFor(() -> !AppStart.texts(start.front()).contains("Bob Li"));
        carol.close();
    }

    @Test
    public void groupChatWithMentionsSearchedFromTheGroupCard() throws Exception {
        ChatPeer carol = new ChatPeer(start.backend, "carol", "carol123");
        JSONObject group = new JSONObject().put("to_name", "Project team");
        bob.message(2, "g-project", 1, "Standup in 5", group);
        signIn();
        bob.message(1, "u-alice", 1, "Standup is at ten tomorrow", null);
        start.waitFor(() -> AppStart.texts(start.front()).contains("Standup is at ten tomorrow"));
        Activity chat = ChatPeer.openChat(start, "Project team", "Standup in 5");
        RecyclerView list = chat.findViewById(R.id.chat_recycle_view);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.photo_view).performLongClick();
        EditText input = chat.findViewById(R.id.input_edit_text);
        assertEquals("@Bob Li ", input.getText().toString());
        input.append("please join");
        chat.findViewById(R.id.send_view).performClick();
        JSONObject toBob = gets(bob, 1), toCarol = gets(carol, 1);
        for (JSONObject msg : new JSONObject[]{toBob, toCarol}) {
            assertEquals("g-project", msg.getString("to_id"));
            assertEquals("@Bob Li please join", content(msg));
            assertEquals("u-bob", msg.getString("at_user_ids"));
        }
        chat.finish();
        bob.message(2, "g-project", 1, "@Alice Chen can you review?", group.put("at_user_ids", "u-alice"));
        start.waitFor(() -> AppStart.texts(start.front()).contains("[Mentioned you]\nBob Li: @Alice Chen can you review?"));
        carol.close();
        // bob sends the group a picture and a file, and her a file
        bob.message(2, "g-project", 2, ChatPeer.stored(start.app.getCacheDir(), "team.png").toString(), new JSONObject().put("to_name", "Project team"));
        String team = bob.message(2, "g-project", 3, ChatPeer.stored(start.app.getCacheDir(), "team.txt").toString(), new JSONObject().put("to_name", "Project team"));
        String hers = bob.message(1, "u-alice", 3, ChatPeer.stored(start.app.getCacheDir(), "hers.txt").toString(), null);
        start.waitFor(() -> DMessageModel.getById(team) != null && DMessageModel.getById(hers) != null);

        // The group card's message search finds the group's messages, not the same word in her chat with bob.
        start.tap("Contacts");
        start.tapInto("My group");
        start.tapInto("Project team");
        Activity search = start.tapInto("Search messages");
        ((SearchBarView) search.findViewById(R.id.search_bar_view)).setText("standup");
        start.waitFor(() -> AppStart.texts(search).contains("Standup in 5"));
        assertFalse(AppStart.texts(search).contains("at ten"));
        // and its chat files are the group's picture and file, the file opening
        search.finish();
        Activity files = start.tapInto("Chat files");
        start.waitFor(() -> AppStart.texts(files).contains("team.txt"));
        assertEquals(2, ((RecyclerView) files.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Back\nteam.txt\n", AppStart.texts(start.tapInto("team.txt")).substring(0, 14));
    }

    @Test
    public void aGroupBulletinHeadsTheConversationRowAndStaysOutOfTheChat() throws Exception {
        bob.message(2, "g-project", 1, "Standup in 5", new JSONObject().put("to_name", "Project team"));
        bob.next(13);
        Thread.sleep(2);
        // alice, the group's owner, sends a bulletin from her phone; carol, a member, signs in here
        ContactJobsTest.asUser(start.backend, "alice", "alice123", "uam/odata/createGroupBulletin", "bulletin="
                + java.net.URLEncoder.encode("{\"groupId\":\"g-project\",\"title\":\"Release\",\"content\":\"Friday at five\"}", "UTF-8"));
        start.launch();
        start.loginAs("carol", "carol123");
        start.waitFor(() -> AppStart.texts(start.front()).contains("[Latest notice]\nRelease\n"));
        Activity chat = ChatPeer.openChat(start, "Project team", "Standup in 5");
        String shown = AppStart.texts(chat);
        assertFalse(shown, shown.contains("not supported"));
        // read, the row loses the tag and marks its text as the latest notice, in each language
        chat.finish();
        start.waitFor(() -> AppStart.texts(start.front()).contains("[Latest notice]Release\n"));
        for (String language : new String[]{"简体中文", "繁體中文"}) {
            Activity before = start.front();
            start.tap(UITools.getLocaleTextResource(R.string.start_tab_myself));
            start.tap(UITools.getLocaleTextResource(R.string.entry_language));
            start.tap(language);
            start.tap(UITools.getLocaleTextResource(R.string.ok));
            start.waitFor(() -> start.front() != before && AppStart.texts(start.front()).contains("[最新公告]Release\n"));
        }
    }

    @Test
    public void earlierMessagesComeFromTheServerHistoryWhenScrollingBackAndAreSearched() throws Exception {
        // alice's other device talked with bob before she signs in here.
        ChatPeer alicePhone = new ChatPeer(start.backend, "alice", "alice123");
        // First a message that bob forwards whole (type 17): the inner message as the app's message model reads it.
        JSONObject inner = new JSONObject().put("msgId", "m-fwd").put("msgType", 1).put("fromId", "u-carol").put("fromName", "Carol Wang")
                .put("fromType", 1).put("toId", "u-bob").put("toType", 1).put("content", new String(Base64Util.en("Forwarded note"), StandardCharsets.UTF_8));
        bob.message(1, "u-alice", 17, inner.toString(), null);
        bob.next(13);
        for (Object[] said : new Object[][]{{bob, "u-alice", "Old question one"}, {alicePhone, "u-bob", "Old answer one"}, {bob, "u-alice", "Old question two"}}) {
            ((ChatPeer) said[0]).message(1, (String) said[1], 1, (String) said[2], null);
            ((ChatPeer) said[0]).next(13);
            Thread.sleep(2);
        }
        signIn();
        // carol asks her one too, in their own chat
        ChatPeer carol = new ChatPeer(start.backend, "carol", "carol123");
        carol.message(1, "u-alice", 1, "A question from Carol", null);
        start.waitFor(() -> AppStart.texts(start.front()).contains("A question from Carol"));
        carol.close();
        bob.message(1, "u-alice", 1, "Latest news", null);
        Activity chat = ChatPeer.openChat(start, "Bob Li", "Latest news");
        assertFalse(AppStart.texts(chat).contains("Old"));
        drag(chat.findViewById(R.id.chat_recycle_view), 300);
        start.waitFor(() -> AppStart.texts(chat).contains("Old question one\nOld answer one\nOld question two\nLatest news"));
        alicePhone.close();

        // Search: the chat's search entry, a keyword that matches nothing, then one that matches two of bob's messages
        // in this chat, and not carol's.
        chat.findViewById(R.id.search_view).performClick();
        start.waitFor(() -> start.front() != chat);
        EditText keyword = ((SearchBarView) start.front().findViewById(R.id.search_bar_view)).getTextboxView();
        keyword.setText("dinner");
        start.waitFor(() -> AppStart.texts(start.front()).contains("dinner"));
        keyword.setText("question");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Old question one"));
        String matches = AppStart.texts(start.front());
        assertTrue(matches, matches.contains("Old question two") && !matches.contains("Old answer") && !matches.contains("Latest news"));
        assertFalse(matches, matches.contains("Carol"));

        // The whole search, from the contacts: every chat's matches, and a chat's own.
        start.front().finish();
        chat.finish();
        start.tap("Contacts");
        start.tapInto("Search");
        ((SearchBarView) start.front().findViewById(R.id.search_bar_view)).setText("question");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Chat history\nCarol Wang\nA question from Carol\nBob Li\n2 related messages"));
        click(start.front(), "2 related messages");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Old question one"));
        matches = AppStart.texts(start.front());
        assertTrue(matches, matches.contains("Old question two") && !matches.contains("Old answer") && !matches.contains("Carol"));
    }

    @Test
    public void forwardAMessageToAnotherChatWithALeaveMessageOnceTheNetworkIsBack() throws Exception {
        ChatPeer carol = new ChatPeer(start.backend, "carol", "carol123");
        bob.message(1, "u-alice", 1, "Budget approved", null);
        signIn();
        Activity chat = ChatPeer.openChat(start, "Bob Li", "Budget approved");
        // Without a network the picker doesn't open.
        ConnectivityManager cm = (ConnectivityManager) start.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(menu(chat, "Budget approved"), "Forward");
        assertEquals("Network problem. Check it and try again.", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        click(menu(chat, "Budget approved"), "Forward");
        for (String step : new String[]{"Organisation", "Acme Trading Ltd", "Sales", "Carol Wang", "OK(1)"}) {
            start.waitFor(() -> AppStart.texts(start.front()).contains(step));
            click(start.front(), step);
        }
        start.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(ChatPeer.find(confirm.getWindow().getDecorView(), "Share with Carol Wang?") != null);
        ((EditText) confirm.findViewById(R.id.edit_text)).setText("FYI");
        click(confirm.getWindow().getDecorView(), "OK");
        JSONObject forwarded = gets(carol, 1), leave = gets(carol, 1);
        assertEquals("Budget approved", content(forwarded));
        assertEquals("FYI", content(leave));
        assertEquals("u-carol", forwarded.getString("to_id"));
        start.waitFor(() -> start.front() == chat);
        carol.close();
    }

    /** A finger drawn down the view by dy pixels. */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 3f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
