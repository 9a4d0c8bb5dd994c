/*
 * Tests group mentions in the chat input. Typing "@" opens a member panel filled from the provider
 * set on the mention manager. Picking a member inserts "@Name " and puts the user id into the sent
 * message's mentioned info. Deleting, editing and long-pressing a sender's portrait change or add
 * mentions. The mention manager is a singleton, so each test sets its own provider before opening
 * its chat. Each helper idles the main looper after acting, so posted UI work is done before the
 * next assertion.
 */
package com.valratra.im.uikit.internal.core.manager;

import static com.valratra.im.uikit.KitTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.SendViews;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.config.engine.GlideImageEngine;
import com.valratra.im.uikit.interfaces.GroupMembersProvider;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MentionHelperTest {

    /**
     * The panel lists only Ann and Bob, so the "me" entry is left out of the choices.
     */
    private static final List<UserInfo> MEMBERS = Arrays.asList(
            new UserInfo("me", "Me", null), new UserInfo("ann", "Ann", null), new UserInfo("bob", "Bob", null));

    @Test
    public void typingAtOpensMemberPanelAndPickedMemberIsMentioned() {
        // The host answers later, as a network fetch would.
        List<GroupMembersProvider.GroupMembersCallback> pending = new ArrayList<>();
        // The callback is only stored, so the panel opens before any members have arrived.
        RongMentionManager.getInstance().setGroupMembersProvider((groupId, callback) -> pending.add(callback));
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.GROUP, "mention-group").get();
        EditText input = chat.findViewById(R.id.et_input);
        View panel = chat.findViewById(R.id.rc_mention_member_component);

        type(input, "@");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first stored callback answers the first "@"; idling then lets the panel show the
        // rows.
        pending.get(0).onGetGroupMembersResult(MEMBERS);
        idle();
        assertEquals(Arrays.asList("Ann", "Bob"), ExampleMain.visibleTexts(panel));

        SendViews.clickText(panel, "Bob");
        assertEquals(View.GONE, panel.getVisibility());
        // The inserted mention ends with a space, so the next text typed starts outside it.
        assertEquals("@Bob ", input.getText().toString());
        type(input, "hi");
        send(chat);

        // Index 0 is the message just sent, so the stored list is newest first.
        Message sent = KitTestHost.storedMessages(Conversation.ConversationType.GROUP, "mention-group").get(0);
        assertEquals("@Bob hi", ((TextMessage) sent.getContent()).getContent());
        MentionedInfo info = sent.getContent().getMentionedInfo();
        // PART with only bob, since no other member was picked.
        assertEquals(MentionedInfo.MentionedType.PART, info.getType());
        assertEquals(Arrays.asList("bob"), info.getMentionedUserIdList());
    }

    /** Scrolled down a long member list, the members without a portrait show none of those above. */
    @Test
    public void rowsWithoutPortraitShowNoOtherMembersPortrait() {
        List<UserInfo> members = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // Members 0 to 19 have a portrait URL and 20 to 39 have none.
            members.add(new UserInfo("u" + i, "User" + i, i < 20 ? Uri.parse("https://img.test/u" + i + ".png") : null));
        }
        RongMentionManager.getInstance().setGroupMembersProvider((groupId, callback) -> callback.onGetGroupMembersResult(members));
        // Portraits show as a red square.
        ConfigCenter.getFeatureConfig().setKitImageEngine(new GlideImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                imageView.setImageDrawable(new ColorDrawable(Color.RED));
            }
        });
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.GROUP, "mention-many").get();
        type(chat.findViewById(R.id.et_input), "@");
        RecyclerView list = chat.findViewById(R.id.rc_member_list);
        for (int i = 0; i < 40; i++) {
            // Scrolling in small steps recycles rows that showed portraits into rows of members
            // without one.
            list.scrollBy(0, 50);
        }

        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Drops the "User" prefix to read the member number back from the row.
            int number = Integer.parseInt(((TextView) row.findViewById(R.id.rc_user_name)).getText().toString().substring(4));
            assertEquals("User" + number, number < 20,
                    ((ImageView) row.findViewById(R.id.rc_user_portrait)).getDrawable() instanceof ColorDrawable);
        }
    }

    @Test
    public void mentionSpansFollowTheText() {
        RongMentionManager.getInstance().setGroupMembersProvider((groupId, callback) -> callback.onGetGroupMembersResult(MEMBERS));
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.GROUP, "mention-rules").get();
        EditText input = chat.findViewById(R.id.et_input);
        View panel = chat.findViewById(R.id.rc_mention_member_component);

        // Deleting the "@" that opened the panel closes it.
        type(input, "@");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With the "@" gone, the panel closes.
        pressDelete(input);
        assertEquals(View.GONE, panel.getVisibility());

        // Two picked members; the delete key right after a mention takes it whole.
        type(input, "hi @");
        SendViews.clickText(panel, "Ann");
        type(input, "and @");
        SendViews.clickText(panel, "Bob");
        assertEquals("hi @Ann and @Bob ", input.getText().toString());
        // "@Bob " is removed whole, with its space, in one key press.
        pressDelete(input);
        assertEquals("hi @Ann and ", input.getText().toString());
        type(input, "@");
        SendViews.clickText(panel, "Bob");
        send(chat);
        // The deleted mention of Bob was picked again, so both ids are sent, in the order picked.
        assertEquals(Arrays.asList("ann", "bob"), lastMentioned("mention-rules"));

        // Typing inside a mention unmakes it.
        type(input, "@");
        SendViews.clickText(panel, "Ann");
        // Inserting at index 2 falls inside "@Ann ", so the mention is undone and the message
        // carries no mentioned info.
        input.getText().insert(2, "x");
        assertEquals("@Axnn ", input.getText().toString());
        send(chat);
        assertNull(KitTestHost.storedMessages(Conversation.ConversationType.GROUP, "mention-rules").get(0).getContent().getMentionedInfo());

        // A member's portrait long-pressed in the group mentions them too.
        RongUserInfoManager.getInstance().refreshUserInfoCache(MEMBERS.get(2));
        LocalServer.receiveMessage(Conversation.ConversationType.GROUP, "mention-rules", "bob", TextMessage.obtain("yo"));
        idle();
        View row = SendViews.find(chat.findViewById(R.id.rc_message_list), "yo");
        // Walks up from the text view until reaching the message row that holds the sender's
        // portrait.
        while (row.findViewById(R.id.rc_left_portrait) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.rc_left_portrait).performLongClick();
        idle();
        assertEquals("@Bob ", input.getText().toString());
    }

    /** Types the text one key at a time at the end. */
    private static void type(EditText input, String text) {
        for (int i = 0; i < text.length(); i++) {
            // Appending one character at a time lets the input's text watchers see each key as
            // typed.
            input.getText().append(text.charAt(i));
        }
        idle();
    }

    private static void pressDelete(EditText input) {
        // A down and an up event together make one key press.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        idle();
    }

    private static void send(Activity chat) {
        chat.findViewById(R.id.iv_send).performClick();
        idle();
    }

    private static List<String> lastMentioned(String groupId) {
        Message sent = KitTestHost.storedMessages(Conversation.ConversationType.GROUP, groupId).get(0);
        MentionedInfo info = sent.getContent().getMentionedInfo();
        // A message without mentions has no mentioned info; null is returned then.
        return info == null ? null : info.getMentionedUserIdList();
    }
}
