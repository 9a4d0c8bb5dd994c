/*
 * Covers sending text from the chat input: trimming, clearing the box after a send, refusing blank
 * or over-long text, and keeping a draft that is shown in the chat list and restored when the chat
 * is opened again. Each test drives real views through KitTestHost and checks the stored messages
 * for the conversation as well as the visible texts. The draft test moves between the example chat
 * list and a chat screen started from the list's row, destroying the chat so that its draft is
 * saved.
 */
package com.valratra.im.uikit.internal.ui;

import static com.valratra.im.uikit.KitTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.SendViews;
import com.valratra.im.uikit.chat.ChatActivity;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TextInputViewTest {

    @Test
    public void sendsTypedText() {
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "input-peer").get();
        EditText input = chat.findViewById(R.id.et_input);
        // Leading and trailing spaces are trimmed before sending, giving "hello there".
        input.setText("  hello there ");
        chat.findViewById(R.id.iv_send).performClick();
        idle();

        List<Message> sent = KitTestHost.storedMessages(Conversation.ConversationType.PRIVATE, "input-peer");
        assertEquals(1, sent.size());
        assertEquals("hello there", ((TextMessage) sent.get(0).getContent()).getContent());
        assertEquals(Message.SentStatus.SENT, sent.get(0).getSentStatus());
        // The input is emptied after a successful send.
        assertEquals("", input.getText().toString());
        assertTrue(ExampleMain.visibleTexts(chat.findViewById(R.id.rc_message_list)).contains("hello there"));
    }

    @Test
    public void refusesBlankAndOverlongText() {
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "input-limits").get();
        EditText input = chat.findViewById(R.id.et_input);

        // Text made only of spaces and a newline counts as blank, so nothing is sent and nothing
        // stored.
        input.setText(" \n  ");
        chat.findViewById(R.id.iv_send).performClick();
        idle();
        assertTrue(KitTestHost.storedMessages(Conversation.ConversationType.PRIVATE, "input-limits").isEmpty());

        // 5001 characters is one over the limit: nothing is stored, a toast is shown and the text
        // stays in the box.
        String tooLong = repeat('a', 5001);
        input.setText(tooLong);
        chat.findViewById(R.id.iv_send).performClick();
        idle();
        assertTrue(KitTestHost.storedMessages(Conversation.ConversationType.PRIVATE, "input-limits").isEmpty());
        assertEquals("Message is too long", ShadowToast.getTextOfLatestToast());
        assertEquals(tooLong, input.getText().toString());

        // Exactly 5000 characters is still allowed and is sent complete.
        input.setText(repeat('b', 5000));
        chat.findViewById(R.id.iv_send).performClick();
        idle();
        List<Message> sent = KitTestHost.storedMessages(Conversation.ConversationType.PRIVATE, "input-limits");
        assertEquals(1, sent.size());
        assertEquals(5000, ((TextMessage) sent.get(0).getContent()).getContent().length());
    }

    @Test
    public void keepsDraftAndShowsItInChatList() {
        Activity list = KitTestHost.startExample().get();
        // The received message gives the chat list a row for draft-peer to tap.
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "draft-peer", "draft-peer",
                TextMessage.obtain("ping"));
        // The list takes in received messages after half a second.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ActivityController<ChatActivity> chat = openFromList(list, "draft-peer");
        ((EditText) chat.get().findViewById(R.id.et_input)).setText("see you");
        // Destroying the chat screen is what stores the typed text as the conversation's draft.
        chat.pause().stop().destroy();
        idle();
        // The list row shows the draft with a "[Draft] " prefix.
        assertTrue(ExampleMain.visibleTexts(list.getWindow().getDecorView()).contains("[Draft] see you"));

        chat = openFromList(list, "draft-peer");
        EditText input = chat.get().findViewById(R.id.et_input);
        // Opening the chat again puts the draft back into the input.
        assertEquals("see you", input.getText().toString());
        // The draft is sent; the same words typed again become the draft once more.
        chat.get().findViewById(R.id.iv_send).performClick();
        idle();
        // Sending cleared the draft; typing the same words and leaving must store it again and not
        // treat it as already saved.
        input.setText("see you");
        chat.pause().stop().destroy();
        idle();
        assertTrue(ExampleMain.visibleTexts(list.getWindow().getDecorView()).contains("[Draft] see you"));
    }

    /** Taps the conversation's row in the chat list and opens the chat screen it starts. */
    private static ActivityController<ChatActivity> openFromList(Activity list, String title) {
        // Clicks the row with the given title, then builds the activity the list started from the
        // recorded intent, since Robolectric only records the start.
        SendViews.clickText(list.getWindow().getDecorView(), title);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Builds a string of count copies of c; zero gives an empty string.
     */
    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }
}
