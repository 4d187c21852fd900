package com.quaviro.message;

import static com.quaviro.message.ChatPeer.click;
import static com.quaviro.message.ChatPeer.content;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.MessageService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

/** The chat jobs (issue 11): alice in the app, bob on the message link as another device. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    AppStart start;
    ChatPeer bob;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        bob = new ChatPeer(start.backend, "bob", "bob123");
    }

    @After
    public void tearDown() throws Exception {
        bob.close();
        // The app's statics outlive a test: sign out as the user does, and hand the link service its stop as the system would.
        ModuleApiManager.getAuthApi().cancellation(start.app, false);
        for (Intent service; (service = shadowOf(start.app).getNextStartedService()) != null; )
            if (CommonStatic.ACTION_APNS_STOP_SERVICE.equals(service.getAction())) MessageService.onStartCommandStatic(service);
        start.stop();
    }

    void signIn() {
        start.launch();
        start.loginAs("alice", "alice123");
    }

    /** Waits for the next message bob's device gets (cmd 3), running the app meanwhile. */
    JSONObject bobGets() {
        JSONObject[] got = new JSONObject[1];
        start.waitFor(() -> (got[0] = bob.take(3)) != null);
        return got[0];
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
    public void offlineMessagesArriveAtSignIn() throws Exception {
        bob.message(1, "u-alice", 1, "Are you there?", null);
        bob.message(1, "u-alice", 1, "Call me later", null);
        assertFalse(bob.next(13).getBoolean("online"));
        signIn();
        Activity chat = ChatPeer.openChat(start, "Bob Li", "Call me later");
        assertTrue(AppStart.texts(chat).contains("Are you there?"));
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
        JSONObject text = bobGets();
        assertEquals("Here it comes", content(text));
        assertEquals("u-alice", text.getString("from_id"));

        File png = new File(start.app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(chat, R.id.picture_view, png);
        JSONObject picture = bobGets();
        assertEquals(2, picture.getInt("msg_type"));
        assertEquals("photo.png", new JSONObject(content(picture)).getString("file_name"));
        assertArrayEquals(Files.readAllBytes(png.toPath()), stored(new JSONObject(content(picture)).getString("download_url")));

        File notes = new File(start.app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "meeting notes".getBytes());
        pick(chat, R.id.file_view, notes);
        JSONObject file = bobGets();
        assertEquals(3, file.getInt("msg_type"));
        assertEquals("meeting notes", new String(stored(new JSONObject(content(file)).getString("download_url"))));
        start.waitFor(() -> AppStart.texts(chat).contains("notes.txt"));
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
        JSONObject receipt = new JSONObject(content(bobGets()));
        assertEquals(2, receipt.getInt("cmd"));
        assertEquals(confirm, receipt.getString("readMsgIds"));
        start.waitFor(() -> AppStart.texts(chat).contains("Please confirm"));

        click(chat, "Read once");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Secret code 42"));
        JSONObject read = new JSONObject(content(bobGets()));
        assertEquals(1, read.getInt("cmd"));
        assertEquals(secret, read.getString("readMsgIds"));
        start.front().finish();
        start.waitFor(() -> start.front() == chat && !AppStart.texts(chat).contains("Read once"));
        assertNull(com.quaviro.sled.model.DMessageModel.getById(secret));
    }
}
