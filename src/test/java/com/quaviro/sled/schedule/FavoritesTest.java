package com.quaviro.sled.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.message.ChatPeer;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.common.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites: messages of a chat added from their menu, listed, one opened and removed. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    AppStart start;
    ChatPeer bob;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        bob = new ChatPeer(start.backend, "bob", "bob123");
        bob.message(1, "u-alice", 1, "Lunch at noon?", null);
        bob.message(1, "u-alice", 1, "The contract is signed", null);
        PartSteps.mainAs(start, "alice", "alice123");
    }

    @After
    public void tearDown() throws Exception {
        bob.close();
        // As the chat tests do: alice signs out and the link client stops, as the link service's stop command does.
        ModuleApiManager.getAuthApi().logout();
        MessageService.onStartCommandStatic(new Intent(CommonStatic.ACTION_APNS_STOP_SERVICE));
        start.stop();
    }

    int listed() {
        return UamApiService.queryUnityCollectionList(null, 20, null, null).blockingFirst().getData().size();
    }

    @Test
    public void favouriteMessagesAreListedOpenedAndRemoved() {
        Activity chat = ChatPeer.openChat(start, "Bob Li", "The contract is signed");
        ChatPeer.click(ChatPeer.menu(chat, "Lunch at noon?"), "Favorites");
        ChatPeer.click(ChatPeer.menu(chat, "The contract is signed"), "Favorites");
        start.waitFor(() -> listed() == 2);
        // The same message again stays one favourite.
        ChatPeer.click(ChatPeer.menu(chat, "Lunch at noon?"), "Favorites");
        chat.onBackPressed();
        PartSteps.open(start, "Me", "Favorites", "The contract is signed");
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

    /** Bob's text, picture, file, video, disk share and link, each a favourite from the chat's menu, shared from Favorites to the project group. */
    @Test
    public void eachKindOfFavouriteIsSharedToAChat() throws Exception {
        Activity chat = ChatPeer.openChat(start, "Bob Li", "The contract is signed");
        int[] types = {2, 3, 5, 14, 10};
        JSONObject[] contents = new JSONObject[types.length];
        for (int i = 0; i < 3; i++)
            contents[i] = ChatPeer.stored(start.app.getCacheDir(), "photo.png,notes.txt,clip.mp4".split(",")[i]);
        contents[3] = new JSONObject().put("shareId", "sh1").put("shareName", "Plans.doc").put("shareHref", "http://disk/s/sh1").put("password", "1234").put("size", 42);
        contents[4] = new JSONObject().put("brief", "Release notes").put("msg_content", "What changed").put("url", "http://example.com/notes");
        ChatPeer.click(ChatPeer.menu(chat, "The contract is signed"), "Favorites");
        RecyclerView messages = chat.findViewById(R.id.chat_recycle_view);
        for (int i = 0; i < types.length; i++) {
            int shown = messages.getAdapter().getItemCount(), count = i + 2;
            bob.message(1, "u-alice", types[i], contents[i].toString(), null);
            start.waitFor(() -> messages.getAdapter().getItemCount() > shown && messages.findViewHolderForAdapterPosition(shown) != null);
            PartSteps.find(messages.findViewHolderForAdapterPosition(shown).itemView, v -> v.isLongClickable() && v.getId() != R.id.photo_view).performLongClick();
            ChatPeer.click(shadowOf(start.app).getLatestPopupWindow().getContentView(), "Favorites");
            start.waitFor(() -> listed() == count);
        }
        chat.onBackPressed();

        // newest first: each from its row, then the text from its detail's More
        RecyclerView favourites = PartSteps.open(start, "Me", "Favorites", "What changed").findViewById(R.id.recycler_view);
        for (int i = types.length - 1; i >= 0; i--) {
            PartSteps.find(row(favourites, types.length - 1 - i), View::isLongClickable).performLongClick();
            shareToTheProjectGroup();
            JSONObject got = new JSONObject(ChatPeer.content(gets(types[i])));
            for (String key : new String[]{"file_name", "download_url", "shareId", "shareName", "password", "url"})
                assertEquals(key, contents[i].opt(key), got.opt(key));
        }
        row(favourites, types.length).performClick();
        PartSteps.waitShows(start, "More");
        start.front().findViewById(R.id.option_view).performClick();
        shareToTheProjectGroup();
        assertEquals("The contract is signed", ChatPeer.content(gets(1)));
    }

    View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        start.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    void shareToTheProjectGroup() {
        PartSteps.tap(start, "Share to chat");
        for (String step : new String[]{"My group", "Project team", "OK(1)"}) {
            PartSteps.waitShows(start, step);
            PartSteps.tap(start, step);
        }
        PartSteps.tap(start, "OK"); // Share with Project team?
    }

    /** The next message of this type that alice sends to the project group, as bob's device gets it. */
    JSONObject gets(int msgType) {
        return bob.gets(start, msg -> msg.optInt("msg_type") == msgType && "g-project".equals(msg.optString("to_id")));
    }
}
