/*
 * Robolectric tests of the chat screen as a whole, plus the static helpers that ChatRowsTest and
 * the other chat tests reuse. A test first arranges the conversation, storing my history through
 * ChannelClient with storeMine and delivering incoming messages, recalls and typing statuses
 * through LocalServer, then opens the chat through KitTestHost and advances the main looper with
 * idle so loads, scrolls and timers finish. Rows are read either from the adapter data, which
 * includes rows not laid out, or from the views on screen. pull and drag fake finger drags over
 * the refresh layout to page older or newer messages.
 */
package com.valratra.im.uikit.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.adapter.MessageListAdapter;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.config.engine.GlideImageEngine;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The chat screen as a user opens, reads and leaves it. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    public static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    /**
     * Package-private, unlike PRIVATE, so only tests in this package use it.
     */
    static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;

    /**
     * Moves the main looper's clock ahead by ms and runs every task due by then, so timers,
     * animations and posted loads complete within that span.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Stores my message with this content in the conversation, sent at time. */
    public static void storeMine(Conversation.ConversationType type, String targetId, MessageContent content, long time) {
        // The insert result is ignored, so a failed insert shows up only as a missing row later.
        ChannelClient.getInstance().insertOutgoingMessage(type, targetId, "", Message.SentStatus.SENT, content, time,
                new IRongCoreCallback.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(IRongCoreEnum.CoreErrorCode e) {
                    }
                });
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rc_message_list);
    }

    static List<String> texts(View view) {
        // Delegates to the example app's helper that collects the text shown under view.
        return ExampleMain.visibleTexts(view);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static View row(Activity activity, int position) {
        // Scrolling first makes the position laid out and bound; without it an offscreen position
        // has no view holder and the next line throws.
        list(activity).scrollToPosition(position);
        // Twenty milliseconds is enough for the scroll and the layout pass to run.
        idle(20);
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows the list holds, top to bottom: their text, or their content type. */
    static List<String> rowTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (UiMessage row : ((MessageListAdapter) list(activity).getAdapter()).getData()) {
            MessageContent content = row.getContent();
            texts.add(content instanceof TextMessage ? ((TextMessage) content).getContent() : content.getClass().getSimpleName());
        }
        return texts;
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void opensAndIsLeftByBackPressAndHeaderBack() {
        KitTestHost.startExample();
        // Two incoming messages before opening give rows 0 and 1, "hi" and "hello from alice".
        LocalServer.receiveMessage(PRIVATE, "alice", "alice", TextMessage.obtain("hi"));
        LocalServer.receiveMessage(PRIVATE, "alice", "alice", TextMessage.obtain("hello from alice"));
        Activity chat = KitTestHost.openChat(PRIVATE, "alice").get();
        assertEquals("alice", text(chat, R.id.tv_title));
        assertTrue(texts(list(chat)).contains("hello from alice"));

        // Multi-select from the long-press menu; the first back press only leaves it.
        row(chat, 1).findViewById(R.id.rc_content).performLongClick();
        KitTestHost.idle();
        ArrayList<View> select = new ArrayList<>();
        // The menu entry is found by its string, since its view id is not asserted here.
        latestPopup().getContentView().findViewsWithText(select, chat.getString(R.string.rc_select), View.FIND_VIEWS_WITH_TEXT);
        select.get(0).performClick();
        idle(100);
        View selectHeader = chat.findViewById(R.id.rc_select_header_component);
        assertEquals(View.VISIBLE, selectHeader.getVisibility());
        // In multi-select every row shows its selection box, not only the long-pressed one.
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.rc_fl_selected).getVisibility());
        // The first back press only leaves multi-select: the activity stays and the boxes and
        // header hide.
        chat.onBackPressed();
        KitTestHost.idle();
        assertFalse(chat.isFinishing());
        assertEquals(View.GONE, selectHeader.getVisibility());
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.rc_fl_selected).getVisibility());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());

        Activity again = KitTestHost.openChat(PRIVATE, "alice").get();
        again.findViewById(R.id.btn_back).performClick();
        assertTrue(again.isFinishing());
    }

    /** A tap on the @ bubble while older messages load waits for them and keeps the list. */
    @Test
    public void mentionBubbleWaitsForALoadInProgress() {
        // Thirty stored messages of mine come before 24 unread ones and then the mention, so the
        // mention lies below the first screen.
        KitTestHost.startExample();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 30; i++) {
            storeMine(GROUP, "crew", TextMessage.obtain("old" + i), now - 60_000 + i * 1000L);
        }
        for (int i = 1; i < 25; i++) {
            LocalServer.receiveMessage(GROUP, "crew", "dave", TextMessage.obtain("unread" + i));
        }
        TextMessage mention = TextMessage.obtain("@me later");
        mention.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, Collections.singletonList("me")));
        LocalServer.receiveMessage(GROUP, "crew", "dave", mention);
        Activity chat = KitTestHost.openChat(GROUP, "crew").get();
        idle(300);
        // Scrolling to the top puts the list where a pull down loads older messages.
        list(chat).scrollToPosition(0);
        idle(300);

        // pull starts the older-page load without idling, so the bubble tap below lands while that
        // load is still pending.
        pull(chat, 300);
        chat.findViewById(R.id.rc_mention_message_count).performClick();
        idle(500);
        // After the tap and the pending load, the rows around the first unread message are still
        // in the list.
        assertTrue(rowTexts(chat).contains("unread1"));
        // A second tap on the @ bubble brings in the mention itself.
        chat.findViewById(R.id.rc_mention_message_count).performClick();
        idle(300);
        assertTrue(rowTexts(chat).contains("@me later"));
    }

    /** Drags a finger over the list by dy pixels (down when positive) and lets go. */
    static void drag(Activity activity, float dy) {
        // The idle after the drag lets the load it started come back and the list settle.
        pull(activity, dy);
        idle(500);
    }

    /** The drag alone: what it starts loading has not come back yet. */
    static void pull(Activity activity, float dy) {
        View layout = activity.findViewById(R.id.rc_refresh);
        // A pull down starts near the top at y 50 and a pull up starts lower at y 300, so the
        // finger stays over the layout either way.
        float y = dy > 0 ? 50 : 300;
        long time = SystemClock.uptimeMillis();
        // Twelve events 10 ms apart: DOWN at step 0, ten MOVEs each adding dy/10, and UP at step
        // 11 at the full distance; for dy 300 the finger goes 50, 80 and so on to 350 and lifts at
        // 350.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, action, 100, y + dy * Math.min(step, 10) / 10, 0));
        }
    }

    /**
     * Builds prefix + i for i from from up to but not including to, for example names("old", 10,
     * 30) gives old10 to old29.
     */
    public static List<String> names(String prefix, int from, int to) {
        List<String> names = new ArrayList<>();
        for (int i = from; i < to; i++) {
            names.add(prefix + i);
        }
        return names;
    }

    static String topText(Activity activity) {
        // Reads the text view of the first laid-out child, so the top row must be a text row.
        return text(list(activity).getChildAt(0), R.id.rc_text);
    }

    @Test
    public void opensAtTheFirstUnreadAndPagesOlderAndNewer() {
        KitTestHost.startExample();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 30; i++) {
            // Thirty older messages of mine, one received unread message at about now, then 25
            // newer ones timed a minute ahead, so time order puts the unread one between the two
            // groups.
            storeMine(PRIVATE, "bob", TextMessage.obtain("old" + i), now - 60_000 + i * 1000L);
        }
        LocalServer.receiveMessage(PRIVATE, "bob", "bob", TextMessage.obtain("unread"));
        for (int i = 0; i < 25; i++) {
            storeMine(PRIVATE, "bob", TextMessage.obtain("new" + i), now + 60_000 + i * 1000L);
        }
        Activity chat = KitTestHost.openChat(PRIVATE, "bob").get();
        idle(300);

        // Twenty older rows, the first unread and a newer page; the screen starts three rows above it.
        List<String> expected = names("old", 10, 30);
        expected.add("unread");
        expected.addAll(names("new", 0, 19));
        assertEquals(expected, rowTexts(chat));
        // old27 is three rows above the unread message, where the screen starts.
        assertEquals("old27", topText(chat));

        // Pulled down at the top: the older page goes in front; a second pull finds none but finishes.
        list(chat).scrollToPosition(0);
        idle(50);
        drag(chat, 300);
        // The older page, old0 to old9, goes in front of the rows already shown.
        expected.addAll(0, names("old", 0, 10));
        assertEquals(expected, rowTexts(chat));
        // The second pull finds nothing older; the list stays the same and its translation returns
        // to 0, so the refresh has finished.
        drag(chat, 300);
        assertEquals(expected, rowTexts(chat));
        assertEquals(0f, list(chat).getTranslationY(), 0f);

        // At the bottom the newer page follows, once.
        list(chat).scrollToPosition(expected.size() - 1);
        idle(500);
        drag(chat, -300);
        // The rest of the newer messages, new19 to new24, are appended once at the bottom.
        expected.addAll(names("new", 19, 25));
        assertEquals(expected, rowTexts(chat));
        assertEquals(0f, list(chat).getTranslationY(), 0f);
    }

    @Test
    public void showsMessagesAsTheyArriveAndARecall() {
        KitTestHost.startExample();
        LocalServer.receiveMessage(PRIVATE, "carol", "carol", TextMessage.obtain("first"));
        Activity chat = KitTestHost.openChat(PRIVATE, "carol").get();
        // These arrive while the chat is open, so they reach the list live rather than through the
        // first load.
        LocalServer.receiveMessage(PRIVATE, "carol", "carol", TextMessage.obtain("second"));
        Message voice = LocalServer.receiveMessage(PRIVATE, "carol", "carol", VoiceMessage.obtain(Uri.parse("file:///v.amr"), 3));
        LocalServer.receiveMessage(PRIVATE, "carol", "carol", TextMessage.obtain("third"));
        idle(300);
        assertEquals(Arrays.asList("first", "second", "VoiceMessage", "third"), rowTexts(chat));

        // Nothing plays while the voice message is recalled; its row becomes the notice.
        LocalServer.receiveRecall(voice.getUId());
        idle(300);
        assertEquals(Arrays.asList("first", "second", "RecallNotificationMessage", "third"), rowTexts(chat));
        assertTrue(texts(row(chat, 2)).contains("carol recalled a message"));
    }

    @Test
    public void bubblesCountAndJump() {
        KitTestHost.startExample();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 30; i++) {
            storeMine(GROUP, "team", TextMessage.obtain("old" + i), now - 60_000 + i * 1000L);
        }
        TextMessage mention = TextMessage.obtain("@me look");
        mention.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, Collections.singletonList("me")));
        // The mention arrives before the 24 plain unread messages, so it is the first unread.
        LocalServer.receiveMessage(GROUP, "team", "dave", mention);
        for (int i = 1; i < 25; i++) {
            LocalServer.receiveMessage(GROUP, "team", "dave", TextMessage.obtain("unread" + i));
        }
        Activity chat = KitTestHost.openChat(GROUP, "team").get();
        idle(300);
        TextView above = chat.findViewById(R.id.rc_history_message_count);
        TextView mentions = chat.findViewById(R.id.rc_mention_message_count);
        TextView below = chat.findViewById(R.id.rc_new_message_count);
        // The bubble above counts all 25 unread messages: the mention plus 24 others.
        assertEquals("25", above.getText().toString());
        assertEquals(View.VISIBLE, mentions.getVisibility());
        assertEquals("1", mentions.getText().toString());

        // The @ bubble brings the mention to the top and goes away.
        mentions.performClick();
        idle(300);
        assertEquals("@me look", topText(chat));
        assertEquals(View.GONE, mentions.getVisibility());

        // The unread bubble above opens the list at the first unread message.
        list(chat).scrollToPosition(0);
        idle(300);
        // The first unread message is the mention, so the unread bubble leaves the same row on
        // top.
        above.performClick();
        idle(300);
        assertEquals(View.GONE, above.getVisibility());
        assertEquals("@me look", topText(chat));

        // Messages arriving away from the bottom count in the bubble below, which jumps there.
        LocalServer.receiveMessage(GROUP, "team", "dave", TextMessage.obtain("live1"));
        LocalServer.receiveMessage(GROUP, "team", "dave", TextMessage.obtain("live2"));
        idle(300);
        assertEquals("2", below.getText().toString());
        below.performClick();
        idle(300);
        assertEquals(View.GONE, below.getVisibility());
        RecyclerView rows = list(chat);
        // After the jump the last laid-out row is the newest message.
        assertEquals("live2", text(rows.getChildAt(rows.getChildCount() - 1), R.id.rc_text));
    }

    @Test
    public void headerShowsNameAndPortraitAndFollowsChanges() {
        KitTestHost.startExample();
        List<String> portraits = new ArrayList<>();
        // The engine subclass records each header portrait URL instead of loading it, so the test
        // can see when the portrait is reloaded.
        ConfigCenter.getFeatureConfig().setKitImageEngine(new GlideImageEngine() {
            @Override
            public void loadChatHeaderPortrait(@NonNull Context context, @NonNull String url, @NonNull ImageView view,
                                               Conversation.ConversationType type) {
                portraits.add(url);
            }
        });
        RongUserInfoManager.getInstance().refreshUserInfoCache(new UserInfo("erin", "Erin", Uri.parse("file:///erin.png")));
        Activity chat = KitTestHost.openChat(PRIVATE, "erin").get();
        assertEquals("Erin", text(chat, R.id.tv_title));
        assertEquals(Collections.singletonList("file:///erin.png"), portraits);
        RongUserInfoManager.getInstance().refreshUserInfoCache(new UserInfo("erin", "Erin Lee", Uri.parse("file:///lee.png")));
        KitTestHost.idle();
        assertEquals("Erin Lee", text(chat, R.id.tv_title));
        // Index 1 is the reload caused by the profile change; index 0 was the first load.
        assertEquals("file:///lee.png", portraits.get(1));

        // A group not described yet shows its id, until it is described.
        Activity group = KitTestHost.openChat(GROUP, "club").get();
        assertEquals("club", text(group, R.id.tv_title));
        RongUserInfoManager.getInstance().refreshGroupInfoCache(new Group("club", "Book Club", null));
        KitTestHost.idle();
        assertEquals("Book Club", text(group, R.id.tv_title));
    }

    /** The dots after "Typing" in the header's status line. */
    static int typingDots(Activity activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_title_status).getVisibility());
        String status = text(activity, R.id.tv_title_status);
        assertTrue(status, status.startsWith("Typing"));
        // Returns how many characters follow "Typing", which is the dot count.
        return status.length() - "Typing".length();
    }

    @Test
    public void typingIsSentAndShown() {
        KitTestHost.startExample();
        Activity chat = KitTestHost.openChat(PRIVATE, "frank").get();
        ((EditText) chat.findViewById(R.id.et_input)).setText("h");
        assertEquals("RC:TxtMsg", LocalServer.getSentTypingStatus(PRIVATE, "frank"));

        // The peer keeps typing: the dots still step one at a time, every half second.
        LocalServer.receiveTypingStatus(PRIVATE, "frank", "frank", "RC:TxtMsg");
        // A second status a second later checks that a repeated status does not restart the dot
        // animation.
        idle(1000);
        LocalServer.receiveTypingStatus(PRIVATE, "frank", "frank", "RC:TxtMsg");
        KitTestHost.idle();
        int dots = typingDots(chat);
        for (int step = 1; step <= 4; step++) {
            idle(500);
            // The count steps by one every 500 ms and wraps after three, so from 2 it goes 3, 0,
            // 1, 2.
            assertEquals((dots + step) % 4, typingDots(chat));
        }
        // Six seconds after the last status the line goes away.
        idle(6000);
        assertEquals(View.GONE, chat.findViewById(R.id.tv_title_status).getVisibility());
    }
}
