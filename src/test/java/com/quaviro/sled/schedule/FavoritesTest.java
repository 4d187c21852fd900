package com.quaviro.sled.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.quaviro.message.ChatPeer;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites (issue 16, job 6): messages of a chat added from their menu, listed, one opened and removed. */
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
}
