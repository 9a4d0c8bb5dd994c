/*
 * User-level steps for the chat tests: sending through the core client, reading stored messages,
 * opening a private chat, finding a row, long-pressing a bubble and tapping text. Every action
 * idles KitTestHost's looper before returning, so callers can assert on the settled screen
 * straight away. All helpers work on private conversations only.
 */
package com.valratra.im.uikit.chat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.Views;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the chat tests do as a user: send beforehand, open a chat, press rows, tap menu entries. */
final class ChatScreen {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ChatScreen() {
    }

    /** Sends content to the private chat with target through the SDK; returns the message as sent. */
    static Message send(String target, MessageContent content) {
        // One-element array so the anonymous callback can hand its message back to this method.
        Message[] sent = new Message[1];
        RongCoreClient.getInstance().sendMessage(Message.obtain(target, Conversation.ConversationType.PRIVATE, content),
                null, null, null, new IRongCoreCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        sent[0] = message;
                    }

                    @Override
                    public void onError(Message message, IRongCoreEnum.CoreErrorCode errorCode) {
                        // A failed send still returns the message, so callers can read its failed
                        // state; if neither callback ran before the idle, send returns null.
                        sent[0] = message;
                    }
                });
        // The idle runs the callbacks posted by the send, so sent[0] is set before it is read.
        KitTestHost.idle();
        return sent[0];
    }

    /** The stored messages of the private chat with target, newest first. */
    static List<Message> stored(String target) {
        return KitTestHost.storedMessages(Conversation.ConversationType.PRIVATE, target);
    }

    static Activity open(String target) {
        return KitTestHost.openChat(Conversation.ConversationType.PRIVATE, target).get();
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rc_message_list);
    }

    static View row(Activity activity, int position) {
        // Unlike ChatScreenTest.row this does not scroll, so only rows already laid out are found;
        // any other position fails the assertion.
        View row = list(activity).getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        return row;
    }

    /** Long-presses the bubble of the row and returns the menu it opens. */
    static PopupWindow longPress(Activity activity, int position) {
        row(activity, position).findViewById(R.id.rc_content).performLongClick();
        KitTestHost.idle();
        // If the long press opened no menu, this returns whatever popup was shown last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the visible text view showing text under root. */
    static void tap(View root, String text) {
        View view = Views.withText(root, text);
        // Fails when Views.withText finds no match, naming the missing text.
        assertNotNull("no \"" + text + "\" on screen", view);
        view.performClick();
        KitTestHost.idle();
    }

    static String string(int id, Object... args) {
        // Formats args into the string resource, as the screen does, so tests compare against the
        // same wording.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
