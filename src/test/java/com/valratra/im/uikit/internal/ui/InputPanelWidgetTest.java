/*
 * Covers the chat input panel: replying with a quote in a group, showing a quoted image's
 * thumbnail in the reply bar, and switching between soft keyboard, emoji board and "+" actions.
 * Each test opens a chat through KitTestHost and drives it through views, menus and touch events,
 * idling after each step so posted work is done before the asserts. Replies start from a long
 * press on a message bubble and the Reply entry in the popup menu. The focus test checks both the
 * shadow keyboard state and the visibility and height of the panel views.
 */
package com.valratra.im.uikit.internal.ui;

import static com.valratra.im.uikit.KitTestHost.idle;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.SendViews;
import com.valratra.im.uikit.chat.provider.ImageMessageItemProviderTest;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InputPanelWidgetTest {

    @Test
    public void repliesWithQuoteAndMentionsQuotedSender() {
        // Caching Ann's name is what lets the reply fill in "@Ann " and not a raw user id.
        RongUserInfoManager.getInstance().refreshUserInfoCache(new UserInfo("ann", "Ann", null));
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.GROUP, "reply-group").get();
        // The received message is kept so its UId can be compared with the reply's reference.
        Message quoted = LocalServer.receiveMessage(Conversation.ConversationType.GROUP, "reply-group", "ann",
                TextMessage.obtain("lunch?"));
        idle();

        longPressBubble(chat, "lunch?");
        // The long press shows a popup window; Reply is picked from its content by text.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SendViews.clickText(menu, "Reply");

        View reference = chat.findViewById(R.id.reference_input);
        assertEquals(View.VISIBLE, reference.getVisibility());
        assertTrue(ExampleMain.visibleTexts(reference).contains("lunch?"));
        EditText input = chat.findViewById(R.id.et_input);
        // A reply in a group starts with a mention of the quoted sender followed by a space.
        assertEquals("@Ann ", input.getText().toString());
        input.getText().append("yes");
        chat.findViewById(R.id.iv_send).performClick();
        idle();

        // Sending closes the reference bar.
        assertEquals(View.GONE, reference.getVisibility());
        Message sent = KitTestHost.storedMessages(Conversation.ConversationType.GROUP, "reply-group").get(0);
        ReferenceMessage reply = (ReferenceMessage) sent.getContent();
        // The sent text is the mention plus what was typed, and the reference carries the quoted
        // sender, the quoted message's UId and its content.
        assertEquals("@Ann yes", reply.getEditSendText());
        assertEquals("ann", reply.getReferMsgUserId());
        assertEquals(quoted.getUId(), reply.getReferMsgUid());
        assertEquals("lunch?", ((TextMessage) reply.getReferMsg()).getContent());
        // The mention is also sent as structured mention info naming ann.
        assertEquals(Arrays.asList("ann"), reply.getMentionedInfo().getMentionedUserIdList());
    }

    /** The quoted image shows in the reply bar, also when it comes from the cache before the bar is measured. */
    @Test
    public void replyBarShowsQuotedImage() throws Exception {
        // Image decoding is made to run inline, so the thumbnail is set during idle() and not
        // later.
        ImageMessageItemProviderTest.decodeImagesInline();
        KitTestHost.startExample();
        // A 200 by 100 PNG file is used as the quoted image.
        ImageMessage image = ImageMessage.obtain(Uri.fromFile(ImageMessageItemProviderTest.png("quoted.png", 200, 100)), false);
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "reply-image", "reply-image", image);
        // The chat is opened twice; on the second pass the thumbnail is served from the cache,
        // possibly before the reply bar has been measured, which is the case the assertion below
        // must also pass.
        for (int open = 0; open < 2; open++) {
            Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "reply-image").get();
            ((RecyclerView) chat.findViewById(R.id.rc_message_list)).getChildAt(0).findViewById(R.id.rc_content).performLongClick();
            idle();
            SendViews.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Reply");
            idle();
            ImageView thumb = chat.findViewById(R.id.iv_msg_reference);
            assertEquals(View.VISIBLE, thumb.getVisibility());
            // The thumbnail needs a drawable and a non-zero height; a height of 0 would hide it
            // even though the view is VISIBLE.
            assertTrue(thumb.getDrawable() != null && thumb.getLayoutParams().height != 0);
        }
    }

    @Test
    public void inputModesTakeTurnsWithKeyboard() {
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "panel-peer").get();
        // The window does not resize for the keyboard, so the panel must manage its own space
        // between keyboard and boards.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING,
                chat.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) chat.getSystemService(Context.INPUT_METHOD_SERVICE));
        EditText input = chat.findViewById(R.id.et_input);
        View emoji = chat.findViewById(R.id.emoji_input_view);
        View board = chat.findViewById(R.id.fl_soft_keyboard);

        input.requestFocus();
        idle();
        assertTrue(keyboard.isSoftInputVisible());

        // Opening the emoji board hides the keyboard and shows the board area at the fixed
        // rc_size_270 height; the emoji button swaps for a keyboard button.
        chat.findViewById(R.id.iv_emoji).performClick();
        idle();
        assertFalse(keyboard.isSoftInputVisible());
        assertEquals(View.VISIBLE, emoji.getVisibility());
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals(chat.getResources().getDimensionPixelSize(R.dimen.rc_size_270), board.getLayoutParams().height);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_keyboard).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.iv_emoji).getVisibility());

        // The keyboard button gives focus back to the input, brings the keyboard back and shows
        // the emoji button again.
        chat.findViewById(R.id.iv_keyboard).performClick();
        idle();
        assertTrue(keyboard.isSoftInputVisible());
        assertTrue(input.hasFocus());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_emoji).getVisibility());

        // Scrolling the message list puts the keyboard and the emoji board away.
        drag(chat.findViewById(R.id.rc_message_list));
        assertFalse(keyboard.isSoftInputVisible());
        assertEquals(View.GONE, emoji.getVisibility());
        assertEquals(View.GONE, board.getVisibility());

        // "+" closes the keyboard and offers the more actions.
        input.requestFocus();
        idle();
        ((ViewGroup) chat.findViewById(R.id.text_input).findViewById(R.id.ll_left_container)).getChildAt(0).performClick();
        idle();
        assertFalse(keyboard.isSoftInputVisible());
        // The more actions appear in a dialog that lists File among its texts.
        assertTrue(ExampleMain.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("File"));
    }

    /**
     * Sends one down, two moves and one up at x 100, going from y 100 to y 300 over 150 ms, which
     * is enough to scroll the list and start the panel's collapse.
     */
    private static void drag(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 300, 0));
        idle();
    }

    /**
     * Climbs from the view showing the text up through its parents to the rc_content bubble, where
     * the long press opens the message menu.
     */
    private static void longPressBubble(Activity chat, String text) {
        View view = SendViews.find(chat.findViewById(R.id.rc_message_list), text);
        while (view.getId() != R.id.rc_content) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        idle();
    }
}
