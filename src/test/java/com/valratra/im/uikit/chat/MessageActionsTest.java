/*
 * Exercises the long-press menu and related row actions, each test on a fresh example app with its
 * own peer. Messages are stored with send, the chat is opened, and the UI is worked through
 * longPress, tap and row; checks then cover both what the screen shows and what stored returns.
 * Popups and confirmation dialogs are reached through the popup's content view or the latest
 * dialog, so each tap must follow the step that shows them.
 */
package com.valratra.im.uikit.chat;

import static com.valratra.im.uikit.chat.ChatScreen.longPress;
import static com.valratra.im.uikit.chat.ChatScreen.open;
import static com.valratra.im.uikit.chat.ChatScreen.row;
import static com.valratra.im.uikit.chat.ChatScreen.send;
import static com.valratra.im.uikit.chat.ChatScreen.stored;
import static com.valratra.im.uikit.chat.ChatScreen.string;
import static com.valratra.im.uikit.chat.ChatScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The long-press menu and what its entries do. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    private static List<String> texts(View root) {
        return ExampleMain.visibleTexts(root);
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void longPressShowsTheMenuOfTheMessage() {
        KitTestHost.startExample();
        send("menu-peer", TextMessage.obtain("hello"));
        Activity chat = open("menu-peer");

        PopupWindow menu = longPress(chat, 0);

        assertTrue(menu.isShowing());
        // Comparing whole lists checks the exact entries and their order, and that the menu shows
        // no other visible text.
        assertEquals(Arrays.asList(string(R.string.rc_reply), string(R.string.rc_forward), string(R.string.rc_copy),
                string(R.string.rc_delete), string(R.string.rc_select)), texts(menu.getContentView()));
    }

    @Test
    public void deleteForMeRemovesTheRow() {
        KitTestHost.startExample();
        send("delete-peer", TextMessage.obtain("keep"));
        send("delete-peer", TextMessage.obtain("drop"));
        Activity chat = open("delete-peer");

        // Row 1 is the second message sent, "drop"; rows follow the order of send.
        tap(longPress(chat, 1).getContentView(), string(R.string.rc_delete));
        // Delete asks in a dialog; choosing delete-for-me must leave the other message both on
        // screen and in the store.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.rc_delete_for_me));

        assertFalse(texts(screen(chat)).contains("drop"));
        assertTrue(texts(screen(chat)).contains("keep"));
        assertEquals(1, stored("delete-peer").size());
    }

    @Test
    public void deleteForEveryoneTurnsTheRowIntoARecallNotice() {
        KitTestHost.startExample();
        send("recall-peer", TextMessage.obtain("oops"));
        Activity chat = open("recall-peer");

        tap(longPress(chat, 0).getContentView(), string(R.string.rc_delete));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.rc_delete_for_everyone));

        assertFalse(texts(screen(chat)).contains("oops"));
        assertTrue(texts(screen(chat)).contains(string(R.string.rc_recall_self_row)));
        // The recalled message keeps its slot in the store with a recall notice as its content, so
        // index 0 is still that entry.
        assertTrue(stored("recall-peer").get(0).getContent() instanceof RecallNotificationMessage);
    }

    @Test
    public void forwardHandsTheMessageToTheForwardHook() {
        KitTestHost.startExample();
        send("forward-peer", TextMessage.obtain("pass it on"));
        Activity chat = open("forward-peer");

        tap(longPress(chat, 0).getContentView(), string(R.string.rc_forward));

        // The example app's forward hook answers with a toast; its text is compared whole,
        // including the trailing " 1".
        assertEquals(string(R.string.rc_forward_by_step) + " 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectCountsCheckedRowsAndDeletesTheSelection() {
        KitTestHost.startExample();
        send("select-peer", TextMessage.obtain("one"));
        send("select-peer", TextMessage.obtain("two"));
        send("select-peer", TextMessage.obtain("three"));
        Activity chat = open("select-peer");

        tap(longPress(chat, 0).getContentView(), string(R.string.rc_select));
        // Selection mode appears through posted work, so the looper runs for 50 ms before the
        // counter is read; the long-pressed row starts out checked.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        TextView count = chat.findViewById(R.id.tv_checked_num);
        assertEquals("1", count.getText().toString());
        // Checking row 2, "three", through its checkbox raises the count to 2; row 1, "two", stays
        // unchecked.
        row(chat, 2).findViewById(R.id.rc_v_edit).performClick();
        KitTestHost.idle();
        assertEquals("2", count.getText().toString());

        // Deleting from the selection bar removes both checked rows and leaves selection mode,
        // which hides the counter.
        tap(chat.findViewById(R.id.rc_select_bottom_component), string(R.string.rc_delete));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.rc_delete_for_me));

        List<String> shown = texts(screen(chat));
        assertFalse(shown.contains("one"));
        assertFalse(shown.contains("three"));
        assertTrue(shown.contains("two"));
        assertFalse(count.isShown());
        assertEquals(1, stored("select-peer").size());
    }

    @Test
    public void reEditPutsTheRecalledTextBackIntoTheInput() {
        KitTestHost.startExample();
        Message typo = send("reedit-peer", TextMessage.obtain("typo here"));
        Activity chat = open("reedit-peer");
        // The peer recalls the sent message; idling lets row 0 redraw as a recall notice that
        // offers re-edit.
        LocalServer.receiveRecall(typo.getUId());
        KitTestHost.idle();

        row(chat, 0).findViewById(R.id.rc_recall_reedit).performClick();
        KitTestHost.idle();

        assertEquals("typo here", ((EditText) chat.findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void tapOnAQuoteScrollsToTheQuotedMessage() {
        KitTestHost.startExample();
        Message original = send("quote-peer", TextMessage.obtain("original"));
        // Ten fillers push the original off screen: the original is at position 0, the fillers at
        // 1 to 10, and the reply at 11.
        for (int i = 0; i < 10; i++) {
            send("quote-peer", TextMessage.obtain("filler " + i));
        }
        ReferenceMessage reply = ReferenceMessage.obtainMessage("me", original.getContent(), original.getUId());
        reply.buildSendText("about that");
        send("quote-peer", reply);
        Activity chat = open("quote-peer");
        LinearLayoutManager layout = (LinearLayoutManager) ChatScreen.list(chat).getLayoutManager();
        // Precondition: the chat opens scrolled away from the top, or the final check would pass
        // without any scroll.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);

        row(chat, 11).findViewById(R.id.rc_reference_quote).performClick();
        // The scroll to the quoted row is driven by the main looper, so 200 ms of looper time
        // passes before the first visible position is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(0, layout.findFirstVisibleItemPosition());
    }
}
