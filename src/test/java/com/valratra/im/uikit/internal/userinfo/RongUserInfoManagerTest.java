package com.valratra.im.uikit.internal.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.Views;
import com.valratra.im.uikit.chat.ChatActivity;
import com.valratra.im.uikit.interfaces.GroupMembersProvider;
import com.valratra.im.uikit.internal.core.manager.RongMentionManager;
import com.valratra.im.uikit.internal.userinfo.model.GroupUserInfo;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RongUserInfoManagerTest {

    private static String title(ChatActivity chat) {
        return ((TextView) chat.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The app's user and group profiles name the list rows and the chat headers, and follow updates. */
    @Test
    public void profilesNameListAndChat() {
        RongUserInfoManager users = RongUserInfoManager.getInstance();
        users.refreshUserInfoCache(new UserInfo("profile-peer", "Kim", null));
        users.refreshGroupInfoCache(new Group("profile-group", "Team", null));
        ExampleActivity example = KitTestHost.startExample().get();
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "profile-peer", "profile-peer", TextMessage.obtain("hi"));
        LocalServer.receiveMessage(Conversation.ConversationType.GROUP, "profile-group", "profile-peer", TextMessage.obtain("all"));
        Views.advance(600);
        assertTrue(ExampleMain.visibleTexts(Views.root(example)).containsAll(Arrays.asList("Kim", "Team")));

        users.refreshUserInfoCache(new UserInfo("profile-peer", "Kimberly", null));
        Views.advance(600);
        assertNotNull(Views.withText(Views.root(example), "Kimberly"));
        assertEquals("Kimberly", title(KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "profile-peer").get()));
        assertEquals("Team", title(KitTestHost.openChat(Conversation.ConversationType.GROUP, "profile-group").get()));
    }

    /** The members the app gives, even late, fill the @ panel without the current user; a pick writes the mention. */
    @Test
    public void groupMembersFeedMentionPanel() {
        List<GroupMembersProvider.GroupMembersCallback> asks = new ArrayList<>();
        RongMentionManager.getInstance().setGroupMembersProvider((groupId, callback) -> asks.add(callback));
        ChatActivity chat = KitTestHost.openChat(Conversation.ConversationType.GROUP, "profile-members").get();
        EditText input = chat.findViewById(R.id.et_input);
        input.setText("hi ");
        input.append("@");
        KitTestHost.idle();

        asks.get(0).onGetGroupMembersResult(Arrays.asList(new UserInfo("me", "Me", null), new UserInfo("bob", "Bob", null)));
        KitTestHost.idle();
        assertNull(Views.withText(Views.root(chat), "Me"));
        ((View) Views.withText(Views.root(chat), "Bob").getParent()).performClick();
        KitTestHost.idle();

        assertEquals("hi @Bob ", input.getText().toString());
        assertNull(Views.withText(Views.root(chat), "Bob"));
    }

    /** The cache tells each observer once per change, on the main thread, until it is removed. */
    @Test
    public void cacheTellsItsObservers() throws InterruptedException {
        RongUserInfoManager users = RongUserInfoManager.getInstance();
        List<String> told = new ArrayList<>();
        RongUserInfoManager.UserDataObserver observer = new RongUserInfoManager.UserDataObserver() {
            @Override
            public void onUserUpdate(UserInfo info) {
                told.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + info.getName());
            }

            @Override
            public void onGroupUpdate(Group group) {
                told.add("group " + group.getName());
            }

            @Override
            public void onGroupUserInfoUpdate(GroupUserInfo member) {
            }
        };
        users.addUserDataObserver(observer);
        users.addUserDataObserver(observer);

        Thread worker = new Thread(() -> users.refreshUserInfoCache(new UserInfo("c1", "One", null)));
        worker.start();
        worker.join();
        assertTrue(told.isEmpty());
        KitTestHost.idle();
        users.refreshGroupInfoCache(new Group("cg", "Crew", null));
        assertEquals("[main One, group Crew]", told.toString());

        users.removeUserDataObserver(observer);
        users.refreshUserInfoCache(new UserInfo("c2", "Two", null));
        KitTestHost.idle();
        assertEquals(2, told.size());
        assertEquals("Two", users.getUserInfo("c2").getName());
    }
}
