/*
 * Checks that the chat list pages its rows, with pinned conversations first and the rest newest
 * first. Twenty-five conversations are seeded and one is pinned; then pulls up and down through
 * ChatListScreen.pull load more rows, refresh, and take in new conversations. After every pull the
 * list view's translation must return to zero, showing that the pull layout closed even when no
 * rows came or when a refresh was already pending. The tall screen qualifier lets every row lay
 * out, so the titles read back cover the whole loaded list.
 */
package com.valratra.im.uikit.internal.core.chatlist.handler;

import static com.valratra.im.uikit.chatlist.ChatListScreen.PRIVATE;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chatlist.ChatListScreen;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.LocalServer;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Paging and order of the list, on a screen tall enough for every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ChatListCollectionHandlerTest {

    @Test
    public void listsPinnedThenNewestTwentyAPageWithRefreshAndLoadMore() {
        long now = System.currentTimeMillis();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            rows.add(String.format("page-%02d", i));
            // page-00 is 1 s old and page-24 is 25 s old, so name order is also newest-first
            // order.
            ChatListScreen.insertSent(PRIVATE, rows.get(i), "hi", now - (i + 1) * 1000L);
        }
        // Pinned with the all-messages level, so this row moves to the top without being muted.
        LocalServer.receiveConversationStatus(PRIVATE, "page-15", true,
                IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE);
        Activity activity = KitTestHost.startExample().get();
        View list = activity.findViewById(R.id.rc_chat_list);

        // The first page: the 20 newest, the pinned one first.
        rows.remove("page-15");
        // The first page is then page-15, page-00 to page-14, and page-16 to page-19: twenty rows.
        rows.add(0, "page-15");
        assertEquals(rows.subList(0, 20), ChatListScreen.titles(activity, "page-"));

        // Pulled up: the next page follows the last row; at the end nothing more comes. The
        // layout closes again each time.
        ChatListScreen.pull(activity, -300);
        assertEquals(rows, ChatListScreen.titles(activity, "page-"));
        assertEquals(0, list.getTranslationY(), 0);
        // A second pull up finds nothing more to load, yet the layout must still close.
        ChatListScreen.pull(activity, -300);
        assertEquals(rows, ChatListScreen.titles(activity, "page-"));
        assertEquals(0, list.getTranslationY(), 0);

        // Pulled down: a conversation listed meanwhile joins the rows shown, after the pinned one.
        ChatListScreen.insertSent(PRIVATE, "page-new", "hi", now);
        ChatListScreen.pull(activity, 300);
        rows.add(1, "page-new");
        assertEquals(rows, ChatListScreen.titles(activity, "page-"));
        assertEquals(0, list.getTranslationY(), 0);

        // Pulled down while the refresh for a message just received is pending: the pull ends too.
        LocalServer.receiveMessage(PRIVATE, "page-in", "page-in", TextMessage.obtain("hi"));
        // Idles once so the message's refresh is in flight when the pull down starts.
        KitTestHost.idle();
        ChatListScreen.pull(activity, 300);
        rows.add(1, "page-in");
        assertEquals(rows, ChatListScreen.titles(activity, "page-"));
        assertEquals(0, list.getTranslationY(), 0);
    }
}
