/*
 * Robolectric tests that drive the example app's chat screen and check what each message row shows
 * and does: read receipts, listener hooks on taps and long presses, one row and one summary per
 * content type, and the date pills drawn over the list. They reuse the static helpers of
 * ChatScreenTest to idle the main looper, find rows and store history, open chats through
 * KitTestHost after startExample, and feed incoming events through LocalServer. The samples table
 * is shared by two tests: one stores every sample and reads the laid-out rows, the other asks the
 * provider registry and the summary config about each sample directly. The tall screen qualifier
 * is there so every stored row is laid out at once and can be counted as a child of the list.
 */
package com.valratra.im.uikit.chat;

import static com.valratra.im.uikit.chat.ChatScreenTest.GROUP;
import static com.valratra.im.uikit.chat.ChatScreenTest.PRIVATE;
import static com.valratra.im.uikit.chat.ChatScreenTest.idle;
import static com.valratra.im.uikit.chat.ChatScreenTest.latestPopup;
import static com.valratra.im.uikit.chat.ChatScreenTest.list;
import static com.valratra.im.uikit.chat.ChatScreenTest.row;
import static com.valratra.im.uikit.chat.ChatScreenTest.storeMine;
import static com.valratra.im.uikit.chat.ChatScreenTest.text;
import static com.valratra.im.uikit.chat.ChatScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.adapter.MessageListAdapter;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.chat.sticker.Sticker;
import com.valratra.im.uikit.chat.sticker.StickerMessage;
import com.valratra.im.uikit.config.ChatConfig;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.ChatBehaviorListener;
import com.valratra.im.uikit.internal.message.CombineMessage;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;
import com.valratra.im.uikit.internal.utils.RongDateUtil;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CombineV2Message;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.HistoryDividerMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/** Message rows: read receipts, taps and long presses, each type's row, summary and date pill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ChatRowsTest {

    /**
     * Types into the input and taps send as a user would; the 300 ms idle lets the send callback
     * and the list refresh finish before callers read row 0.
     */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_input)).setText(text);
        chat.findViewById(R.id.iv_send).performClick();
        idle(300);
    }

    /**
     * Returns the visibility constant of one child of a row; a row without that id fails with a
     * NullPointerException instead of an assertion.
     */
    static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void readReceiptsAndWhoReadAGroupMessage() {
        // A fresh example start keeps the private chat with gina empty, so the message just sent
        // is row 0.
        KitTestHost.startExample();
        Activity chat = KitTestHost.openChat(PRIVATE, "gina").get();
        send(chat, "are you there");
        assertEquals(View.VISIBLE, visibility(row(chat, 0), R.id.rc_succeed));
        assertEquals(View.GONE, visibility(row(chat, 0), R.id.rc_read_receipt));
        // The receipt is stamped one second ahead of now so that it is later than the message just
        // sent, which turns the sent tick into the read mark.
        LocalServer.receivePrivateReadReceipt("gina", System.currentTimeMillis() + 1000);
        idle(100);
        assertEquals(View.GONE, visibility(row(chat, 0), R.id.rc_succeed));
        assertEquals(View.VISIBLE, visibility(row(chat, 0), R.id.rc_read_receipt));

        // Caching Hank's profile first lets the reader list show "Hank" instead of the bare id.
        RongUserInfoManager.getInstance().refreshUserInfoCache(new UserInfo("hank", "Hank", null));
        Activity group = KitTestHost.openChat(GROUP, "crew").get();
        send(group, "meeting at five");
        // The new group chat holds only the message just sent, so adapter item 0 gives its uid for
        // the group receipt.
        String uid = ((MessageListAdapter) list(group).getAdapter()).getData().get(0).getUid();
        LocalServer.receiveGroupReadReceipt("crew", uid, "hank", 3);
        idle(100);
        View sent = row(group, 0);
        assertEquals(View.GONE, visibility(sent, R.id.rc_succeed));
        assertEquals(View.VISIBLE, visibility(sent, R.id.rc_read_receipt));

        // The long-press menu counts the readers; "check" lists them.
        sent.findViewById(R.id.rc_content).performLongClick();
        idle(100);
        View menu = latestPopup().getContentView();
        // The menu counts one reader, hank, who is the only user named in the receipt.
        assertEquals("1", text(menu, R.id.tv_read_num));
        // Tapping "check" expands the reader list inside the same menu, so menu is still the view
        // to read.
        menu.findViewById(R.id.tv_check).performClick();
        idle(100);
        assertEquals(View.VISIBLE, visibility(menu, R.id.ll_read_detail));
        assertTrue(texts(menu.findViewById(R.id.rv_read_detail)).contains("Hank"));
    }

    @Test
    public void tapsAndLongPressesReachTheBehaviorListenerThenTheDefaults() {
        KitTestHost.startExample();
        RongUserInfoManager.getInstance().refreshUserInfoCache(new UserInfo("ivy", "Ivy", null));
        // The message arrives before the chat opens, so it is row 0 and carries a left portrait
        // from ivy.
        LocalServer.receiveMessage(GROUP, "dev", "ivy", TextMessage.obtain("tap me"));
        List<String> heard = new ArrayList<>();
        // One-element array so the proxy lambda can read a flag the test flips later.
        boolean[] consume = {false};
        // Hooks that note their name and answer whether they consume the event.
        ConfigCenter.getChatConfig().setChatBehaviorListener((ChatBehaviorListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ChatBehaviorListener.class}, (proxy, method, args) -> {
                    // Every listener method lands here: its name is recorded and consume[0] is the
                    // answer, which matters for the boolean hooks and is dropped for void ones.
                    heard.add(method.getName());
                    return consume[0];
                }));
        try {
            Activity chat = KitTestHost.openChat(GROUP, "dev").get();
            View row = row(chat, 0);
            row.findViewById(R.id.rc_content).performClick();
            row.findViewById(R.id.rc_left_portrait).performClick();
            // With consume false the default long-press behaviour runs and shows the message menu.
            row.findViewById(R.id.rc_content).performLongClick();
            idle(100);
            PopupWindow menu = latestPopup();
            assertTrue(menu.isShowing());
            menu.dismiss();
            // A long press on the portrait mentions its owner in the input.
            row.findViewById(R.id.rc_left_portrait).performLongClick();
            // Only checks that the mention text is contained, since the input may add spacing
            // around it.
            assertTrue(((EditText) chat.findViewById(R.id.et_input)).getText().toString().contains("@Ivy"));

            // A listener that consumes the long press keeps the menu shut.
            consume[0] = true;
            row.findViewById(R.id.rc_content).performLongClick();
            idle(100);
            // No new popup is created, so the latest one is still the menu dismissed above.
            assertSame(menu, latestPopup());
            // Each gesture reaches the listener exactly once and in order; the last entry is the
            // consumed long press.
            assertEquals(Arrays.asList("onMessageClick", "onUserPortraitClick", "onMessageLongClick", "onUserPortraitLongClick",
                    "onMessageLongClick"), heard);
        } finally {
            // The chat config is global to the process, so the listener is cleared even when an
            // assertion fails to keep it out of later tests.
            ConfigCenter.getChatConfig().setChatBehaviorListener(null);
        }
    }

    /** A sample of each content type, its row provider (without "MessageItemProvider") and its summary. */
    static Object[][] samples(Context context) {
        // Each entry is {content, provider name prefix, expected summary}, and order matters: the
        // row test puts entries 0 to 5, 6 to 11 and 12 to 15 on three different days by index.
        Uri uri = Uri.parse("file:///notes.txt");
        FileMessage file = new FileMessage();
        file.setName("notes.txt");
        // The reply quotes a text and buildSendText sets its own text, so both its row and its
        // summary show "sure".
        ReferenceMessage reply = ReferenceMessage.obtainMessage("me", TextMessage.obtain("quoted"), "uid");
        reply.buildSendText("sure");
        // The same one-element list fills both list arguments of the two combine samples.
        List<String> one = Collections.singletonList("a");
        return new Object[][] {
                {TextMessage.obtain("hi"), "Text", "hi"},
                {ImageMessage.obtain(uri, false), "Image", "[Image]"},
                {GIFMessage.obtain(uri), "Gif", "[GIF]"},
                {InformationNotificationMessage.obtain("Hal joined"), "InformationNotification", "Hal joined"},
                {new RecallNotificationMessage("me", 0, "RC:TxtMsg", "oops"), "RecallNotification", "You recalled a message"},
                {file, "File", "[File] notes.txt"},
                {SightMessage.obtain(context, uri, 5), "Sight", "[Video]"},
                {CombineMessage.obtain(PRIVATE, one, one), "CombineV1", "[Chat history]"},
                {CombineV2Message.obtain(PRIVATE, one, one, null), "CombineV2", "[Chat history]"},
                {reply, "Reference", "sure"},
                {VoiceMessage.obtain(uri, 3), "Voice", "[Voice]"},
                {HQVoiceMessage.obtain(uri, 4), "HQVoice", "[Voice]"},
                {StickerMessage.obtain(new Sticker()), "Sticker", "[Sticker]"},
                {new UnknownMessage(), "Unknown", "[Unsupported message]"},
                {GroupNotificationMessage.obtain("a", "Add", "a added b"), "GroupNotification", "a added b"},
                {HistoryDividerMessage.obtain(), "HistoryDiv", "New messages below"},
        };
    }

    @Test
    public void eachTypeHasItsRowUnderItsDatePill() {
        Context context = KitTestHost.startExample().get();
        long day3 = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
        // day3 is yesterday, and days holds three days ago, two days ago and yesterday, oldest
        // first.
        long[] days = {day3 - 2 * DateUtils.DAY_IN_MILLIS, day3 - DateUtils.DAY_IN_MILLIS, day3};
        Object[][] samples = samples(context);
        for (int i = 0; i < samples.length; i++) {
            // i / 6 picks the day, so samples 0 to 5 fall on days[0], 6 to 11 on days[1] and 12 to
            // 15 on days[2]; adding i milliseconds keeps the stored order equal to the table order
            // within a day.
            storeMine(PRIVATE, "hal", (MessageContent) samples[i][0], days[i / 6] + i);
        }
        TextMessage burning = TextMessage.obtain("gone soon");
        burning.setDestruct(true);
        // Stored last, 100 ms into yesterday, the burn-after-reading text is the only message
        // outside the table.
        storeMine(PRIVATE, "hal", burning, day3 + 100);
        Activity chat = KitTestHost.openChat(PRIVATE, "hal").get();
        idle(300);

        // Every stored type is laid out in a row of its own; only the burn-after-reading text has none.
        RecyclerView rows = list(chat);
        // Seventeen messages are stored and sixteen rows are laid out; the burning text is the one
        // without a row.
        assertEquals(16, rows.getChildCount());
        List<String> shown = texts(rows);
        // "00:05" and "00:03" are the durations given to the sight and voice samples, and
        // "Re-edit" appears on the row of the recall sample.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("hi", "Hal joined", "You recalled a message", "Re-edit",
                "notes.txt", "00:05", "sure", "00:03", "[Unsupported message]", "a added b")));
        // indexOf and lastIndexOf agree only when the text appears at most once, so this rejects a
        // second "Unsupported content" without requiring one.
        assertEquals(shown.indexOf("Unsupported content"), shown.lastIndexOf("Unsupported content"));

        // The date pills are the plain strings drawn on the list.
        List<String> drawn = new ArrayList<>();
        // The canvas swallows text drawing and records each string, so the pills drawn over the
        // list can be read without pixels.
        rows.draw(new Canvas(Bitmap.createBitmap(rows.getWidth(), rows.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(@NonNull String text, float x, float y, @NonNull Paint paint) {
                drawn.add(text);
            }
        });
        // The LinkedHashSet drops repeats but keeps first-drawn order, giving one pill per day
        // from top to bottom: two formatted dates, then "Yesterday" for days[2].
        assertEquals(Arrays.asList(RongDateUtil.getFormatDate(days[0], true), RongDateUtil.getFormatDate(days[1], true),
                "Yesterday"), new ArrayList<>(new LinkedHashSet<>(drawn)));
    }

    @Test
    public void eachContentTypeHasExactlyOneRowProviderWithItsSummary() {
        Context context = KitTestHost.startExample().get();
        ChatConfig config = ConfigCenter.getChatConfig();
        Object[][] samples = samples(context);
        for (Object[] sample : samples) {
            MessageContent content = (MessageContent) sample[0];
            UiMessage uiMessage = new UiMessage(Message.obtain("t", PRIVATE, content));
            int claims = 0;
            for (Object[] other : samples) {
                // The provider picked for every sample is asked whether it claims this message;
                // two samples sharing a provider, or one provider claiming another type, push
                // claims above 1.
                claims += config.getMessageListProvider().getProvider(new UiMessage(Message.obtain("t", PRIVATE,
                        (MessageContent) other[0]))).isItemViewType(uiMessage) ? 1 : 0;
            }
            // The provider name is the assertion message, so a failure names the sample.
            assertEquals((String) sample[1], 1, claims);
            // The class found must be the prefix from the table plus "MessageItemProvider", for
            // example "Voice" becomes VoiceMessageItemProvider.
            assertEquals(sample[1] + "MessageItemProvider", config.getMessageListProvider().getProvider(uiMessage).getClass().getSimpleName());
            assertEquals(sample[2], config.getMessageSummary(context, content).toString());
        }
    }
}
