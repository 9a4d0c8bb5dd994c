/*
 * Drives MessageCollectionHandler directly, with a Wrapper standing in for the chat view model.
 * open stores a run of my text messages, starts the handler and idles until the first page is
 * loaded. The tests then call paging and scroll methods, idling after each call. Each check reads
 * what the wrapper recorded: the rows as texts, counts of refresh and load finishes, and the
 * latest new-message and mention counts.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import static com.valratra.im.uikit.chat.ChatScreenTest.PRIVATE;
import static com.valratra.im.uikit.chat.ChatScreenTest.names;
import static com.valratra.im.uikit.chat.ChatScreenTest.storeMine;
import static org.junit.Assert.assertEquals;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.internal.core.chat.event.MessageEventState;
import com.valratra.im.uikit.internal.core.chat.event.MessageUiEvent;
import com.valratra.im.uikit.internal.core.chatlist.model.MessageIdentifier;
import com.valratra.im.uikit.internal.core.wrappers.IMessageListCollectionWrapper;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.LocalServer;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The paging and the bubble counters of the chat's handler chain, driven as the chat view model drives it. */
@RunWith(RobolectricTestRunner.class)
public class MessageDataProcessorHandlerTest {

    /** What the view model is handed. */
    static class Wrapper implements IMessageListCollectionWrapper {
        /**
         * One entry per row: the text of a text message, or "" for anything else, so notices still
         * take a position.
         */
        final List<String> rows = new ArrayList<>();
        int refreshed;
        int loaded;
        int newCount;
        int mentionCount;

        @Override
        public void onMessageListLoaded(List<UiMessage> messages) {
            // Each load replaces the rows completely, so rows always mirror the handler's whole
            // current list.
            rows.clear();
            for (UiMessage message : messages) {
                rows.add(message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : "");
            }
        }

        @Override
        public void onPostPageEvent(MessageUiEvent event) {
            // Only REFRESH_FINISH and LOAD_FINISH events are counted; every other state adds 0 to
            // both.
            refreshed += event.state == MessageEventState.REFRESH_FINISH ? 1 : 0;
            loaded += event.state == MessageEventState.LOAD_FINISH ? 1 : 0;
        }

        @Override
        public boolean isMessageEditStatus() {
            return false;
        }

        @Override
        public void onNewReceivedMessageUnreadCount(int count) {
            newCount = count;
        }

        @Override
        public void onNewMentionMessageUnreadCount(int count) {
            mentionCount = count;
        }

        @Override
        public void onUpdateChatPushNotificationLevel(IRongCoreEnum.PushNotificationLevel level) {
        }
    }

    /** A handler over the conversation with my messages m0 to m(count - 1), first page loaded. */
    static MessageCollectionHandler open(Wrapper wrapper, String targetId, int count) {
        KitTestHost.startExample();
        // Timestamps start 100 s in the past, one second apart, so m0 is oldest and all 45
        // messages lie before now.
        long start = System.currentTimeMillis() - 100_000;
        for (int i = 0; i < count; i++) {
            storeMine(PRIVATE, targetId, TextMessage.obtain("m" + i), start + i * 1000L);
        }
        MessageCollectionHandler handler = new MessageCollectionHandler(wrapper,
                MessageIdentifier.obtain(ConversationIdentifier.obtain(PRIVATE, targetId, ""), 0));
        // init is followed by idle so the first page has been delivered to the wrapper before the
        // caller checks it.
        handler.init();
        KitTestHost.idle();
        return handler;
    }

    @Test
    public void olderPagesGoInFrontOnceEachAndEveryPullFinishes() {
        Wrapper wrapper = new Wrapper();
        MessageCollectionHandler handler = open(wrapper, "pages", 45);
        // The first load shows m25 onward; the pull adds the twenty before it, down to m5, and
        // finishes one refresh.
        assertEquals(names("m", 25, 45), wrapper.rows);
        handler.loadPrevious();
        KitTestHost.idle();
        assertEquals(names("m", 5, 45), wrapper.rows);
        assertEquals(1, wrapper.refreshed);

        // A pull while a page is still loading finishes at once and loads nothing twice.
        handler.loadPrevious();
        // The second pull is issued before the first has loaded. Both finish, so refreshed goes
        // from 1 to 3, yet only m0 to m4 are added once.
        handler.loadPrevious();
        KitTestHost.idle();
        assertEquals(names("m", 0, 45), wrapper.rows);
        assertEquals(3, wrapper.refreshed);
        // With nothing older, or newer, left the rows stay and each pull still finishes.
        int loads = wrapper.loaded;
        // With nothing older, the pull still finishes a refresh (4); with nothing newer, loadNext
        // still finishes one load.
        handler.loadPrevious();
        handler.loadNext();
        KitTestHost.idle();
        assertEquals(names("m", 0, 45), wrapper.rows);
        assertEquals(4, wrapper.refreshed);
        assertEquals(loads + 1, wrapper.loaded);
        handler.stop();
    }

    @Test
    public void bubbleCountersFollowArrivalsScrollsAndRecalls() {
        Wrapper wrapper = new Wrapper();
        MessageCollectionHandler handler = open(wrapper, "counts", 3);
        // The handler is put in the not-at-bottom state before the arrivals, so incoming messages
        // are counted rather than taken as seen.
        handler.messageListScrolled(-10, false, 0, 1);

        // Away from the bottom, counted messages of others are new; notices are not; a recalled one no longer is.
        LocalServer.receiveMessage(PRIVATE, "counts", "counts", TextMessage.obtain("n1"));
        Message n2 = LocalServer.receiveMessage(PRIVATE, "counts", "counts", TextMessage.obtain("n2"));
        LocalServer.receiveMessage(PRIVATE, "counts", "counts", InformationNotificationMessage.obtain("notice"));
        KitTestHost.idle();
        // n1 and n2 count, the notice does not: 2. Recalling n2 then drops it to 1.
        assertEquals(2, wrapper.newCount);
        LocalServer.receiveRecall(n2.getUId());
        KitTestHost.idle();
        assertEquals(1, wrapper.newCount);

        // Mentions of me or of everyone count, mentions of others do not; a recalled one no longer does.
        Message all = null;
        // Three mentions arrive: a PART mention of "me", a PART mention of "zed", and an ALL
        // mention. The last one, the ALL mention, is kept in all for the recall.
        for (String who : new String[] {"me", "zed", null}) {
            TextMessage content = TextMessage.obtain("@" + who);
            content.setMentionedInfo(new MentionedInfo(who == null ? MentionedInfo.MentionedType.ALL
                    : MentionedInfo.MentionedType.PART, Collections.singletonList(who)));
            all = LocalServer.receiveMessage(PRIVATE, "counts", "counts", content);
        }
        KitTestHost.idle();
        // "@me" and the mention of everyone count, "@zed" does not: 2. Recalling the everyone
        // mention leaves 1.
        assertEquals(2, wrapper.mentionCount);
        LocalServer.receiveRecall(all.getUId());
        KitTestHost.idle();
        assertEquals(1, wrapper.mentionCount);

        // Rows m0 m1 m2 n1 n2 notice @me @zed @null: the mention scrolled on screen is seen; at the bottom nothing is new.
        handler.messageListScrolled(10, false, 4, 7);
        handler.onMessageListOnScrollStop();
        assertEquals(0, wrapper.mentionCount);
        // Reaching the bottom, with the last rows 6 to 8 on screen, clears the new-message count.
        handler.messageListScrolled(10, true, 6, 8);
        assertEquals(0, wrapper.newCount);
        handler.stop();
    }
}
