/*
 * The dialog is built for a list of UiMessages with a DeleteMsgAction and reports the chosen
 * action through its click listener. "Delete for everyone" must be offered only when every message
 * is one of the user's own, successfully sent, not recalled and sent within the configured
 * interval, and never for an empty list. The helpers build messages with a given direction, status
 * and age, show the dialog and read either that option's visibility or the recorded action list.
 */
package com.valratra.im.uikit.internal.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.action.msg.DeleteMsgAction;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.MsgAction;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The delete dialog: when it offers "delete for everyone" (the recall window), and what each choice hands on. */
@RunWith(RobolectricTestRunner.class)
public class DeleteMessageDialogTest {

    /**
     * Sent time is set secondsAgo seconds before now, so the age is checked against the interval
     * from the real clock.
     */
    private static UiMessage message(Message.MessageDirection direction, Message.SentStatus status, long secondsAgo) {
        Message message = Message.obtain("dialog-peer", Conversation.ConversationType.PRIVATE, TextMessage.obtain("text"));
        message.setMessageDirection(direction);
        message.setSentStatus(status);
        message.setSentTime(System.currentTimeMillis() - secondsAgo * 1000);
        return new UiMessage(message);
    }

    /**
     * An own message with status SENT, sent secondsAgo seconds ago.
     */
    private static UiMessage mine(long secondsAgo) {
        return message(Message.MessageDirection.SEND, Message.SentStatus.SENT, secondsAgo);
    }

    /**
     * Each chosen action is appended to the given list; the shadow's latest dialog is returned so
     * the caller can click its views.
     */
    private static Dialog show(Activity activity, List<UiMessage> messages, List<MsgAction> chosen) {
        DeleteMessageDialog dialog = new DeleteMessageDialog(messages, new DeleteMsgAction());
        dialog.setActionClickListener((action, unused) -> chosen.add(action));
        dialog.show(activity);
        return ShadowDialog.getLatestDialog();
    }

    private static boolean offersForEveryone(Activity activity, UiMessage... messages) {
        return show(activity, Arrays.asList(messages), new ArrayList<>()).findViewById(R.id.tv_delete_for_all).isShown();
    }

    @Test
    public void forEveryoneOnlyForOwnSentMessagesInsideTheWindow() {
        Activity activity = KitTestHost.startExample().get();
        // An interval of 120 matches the ages below in seconds: 119 is inside the window and 121
        // is outside it.
        ConfigCenter.getChatConfig().setMessageDeleteOnAllDevicesInterval(120);

        assertTrue(offersForEveryone(activity, mine(119)));
        // READ counts as sent, so it is offered too.
        assertTrue(offersForEveryone(activity, message(Message.MessageDirection.SEND, Message.SentStatus.READ, 0)));
        assertFalse(offersForEveryone(activity, mine(121)));
        assertFalse(offersForEveryone(activity, message(Message.MessageDirection.RECEIVE, Message.SentStatus.SENT, 0)));
        // A received message and a failed send are never offered, even at age 0.
        assertFalse(offersForEveryone(activity, message(Message.MessageDirection.SEND, Message.SentStatus.FAILED, 0)));
        UiMessage recalled = mine(0);
        // Recalled content excludes the message even though it is recent and sent.
        recalled.setContent(new RecallNotificationMessage("me", 0, "RC:TxtMsg", "text"));
        assertFalse(offersForEveryone(activity, recalled));
        // An empty list does not offer the option.
        assertFalse(offersForEveryone(activity));
        // Every message has to qualify: one message at 121 s or one received message removes the
        // option for the whole list.
        assertTrue(offersForEveryone(activity, mine(0), mine(60)));
        assertFalse(offersForEveryone(activity, mine(0), mine(121)));
        assertFalse(offersForEveryone(activity, mine(0), message(Message.MessageDirection.RECEIVE, Message.SentStatus.SENT, 0)));

        // Widening the interval to 300 puts an own message 200 s old back inside the window.
        ConfigCenter.getChatConfig().setMessageDeleteOnAllDevicesInterval(300);
        assertTrue(offersForEveryone(activity, mine(200)));
    }

    @Test
    public void eachChoiceHandsOnItsAction() {
        Activity activity = KitTestHost.startExample().get();
        List<MsgAction> chosen = new ArrayList<>();

        // Delete for self hands on the DeleteMsgAction given to the dialog, while delete for
        // everyone hands on a DeleteAllMsgAction.
        show(activity, Collections.singletonList(mine(0)), chosen).findViewById(R.id.tv_delete_for_self).performClick();
        show(activity, Collections.singletonList(mine(0)), chosen).findViewById(R.id.tv_delete_for_all).performClick();
        Dialog cancelled = show(activity, Collections.singletonList(mine(0)), chosen);
        // Cancel adds no action and closes the dialog, so only two actions are recorded.
        cancelled.findViewById(R.id.tv_cancel).performClick();

        assertEquals(2, chosen.size());
        assertTrue(chosen.get(0) instanceof DeleteMsgAction);
        assertTrue(chosen.get(1) instanceof DeleteAllMsgAction);
        assertFalse(cancelled.isShowing());
    }
}
