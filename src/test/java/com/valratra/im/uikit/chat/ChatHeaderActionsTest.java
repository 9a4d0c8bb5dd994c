package com.valratra.im.uikit.chat;

import static com.valratra.im.uikit.chat.ChatScreen.open;
import static com.valratra.im.uikit.chat.ChatScreen.send;
import static com.valratra.im.uikit.chat.ChatScreen.stored;
import static com.valratra.im.uikit.chat.ChatScreen.string;
import static com.valratra.im.uikit.chat.ChatScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The header's "more" entries: mute and clear history. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeaderActionsTest {

    /** Opens the header's "more" popup and returns its content. */
    private static View more(Activity chat) {
        // The button is found by its view tag, not by an id.
        chat.getWindow().getDecorView().findViewWithTag("MoreChatAction").performClick();
        KitTestHost.idle();
        // The popup is taken to be the latest one Robolectric recorded on the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static IRongCoreEnum.PushNotificationLevel level(String target) {
        // A one-element array lets the anonymous callback hand its result out. It stays null if
        // onError runs.
        IRongCoreEnum.PushNotificationLevel[] level = new IRongCoreEnum.PushNotificationLevel[1];
        ChannelClient.getInstance().getConversationNotificationLevel(Conversation.ConversationType.PRIVATE, target,
                new IRongCoreCallback.ResultCallback<IRongCoreEnum.PushNotificationLevel>() {
                    @Override
                    public void onSuccess(IRongCoreEnum.PushNotificationLevel result) {
                        level[0] = result;
                    }

                    @Override
                    public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                    }
                });
        // The level arrives on the main looper, so it is read only after idling.
        KitTestHost.idle();
        return level[0];
    }

    @Test
    public void muteThenUnmuteTheChat() {
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "mute-peer").get();

        // Closing notifications sets the level to blocked.
        tap(more(chat), string(R.string.rc_notify_close));
        assertEquals(IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED, level("mute-peer"));

        // The reopened popup now offers the reverse entry, which restores notification for all
        // messages.
        tap(more(chat), string(R.string.rc_notify_open));
        assertEquals(IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE, level("mute-peer"));
    }

    @Test
    public void clearHistoryEmptiesTheChat() {
        // Starts the SDK before any sends, since openChat is not used in this test.
        KitTestHost.startExample();
        // Two messages exist before the chat opens, so the list starts non-empty.
        send("clear-peer", TextMessage.obtain("old one"));
        send("clear-peer", TextMessage.obtain("old two"));
        Activity chat = open("clear-peer");

        // Clearing asks for confirmation first, and the latest alert dialog's positive button
        // confirms it.
        tap(more(chat), string(R.string.rc_clear_message));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the clear and its callbacks before the checks.
        KitTestHost.idle();

        // The list, the stored conversation and the empty-state view must all agree that nothing
        // remains.
        assertEquals(0, ChatScreen.list(chat).getAdapter().getItemCount());
        assertTrue(stored("clear-peer").isEmpty());
        assertTrue(chat.findViewById(R.id.rc_page_status_component).isShown());
    }
}
