/*
 * Starts the example once with an empty store to see the empty page. It then stores two sent
 * messages and starts the example again to see the header and both conversations, newest first.
 */
package com.valratra.im.uikit.chatlist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valratra.im.uikit.KitTestHost;

import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The chat list shows its empty page, then its header and conversations. Alone in its class: it needs
 * a store without conversations first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {

    @Test
    public void chatListShowsItsHeaderAndConversationsOrItsEmptyPage() {
        Activity empty = KitTestHost.startExample().get();
        assertEquals(Arrays.asList("Chats", "Search", "Nothing here yet"), ChatListScreen.screen(empty));

        // The group message is 1000 ms newer than the private one, so list-team is the first row.
        long now = System.currentTimeMillis();
        ChatListScreen.insertSent(Conversation.ConversationType.PRIVATE, "list-bob", "hello bob", now - 2000);
        ChatListScreen.insertSent(Conversation.ConversationType.GROUP, "list-team", "hello team", now - 1000);
        Activity activity = KitTestHost.startExample().get();

        // The header, then each row: title, time, summary (in a group after its sender).
        List<String> texts = ChatListScreen.screen(activity);
        // Two header texts plus three per row gives 2 + 2 × 3 = 8. The times at index 3 and 6 are
        // skipped because they depend on the clock.
        assertEquals(8, texts.size());
        assertEquals(Arrays.asList("Chats", "Search", "list-team"), texts.subList(0, 3));
        assertEquals(Arrays.asList("me: hello team", "list-bob"), texts.subList(4, 6));
        assertEquals("hello bob", texts.get(7));
    }
}
