/*
 * Builds a group, private or system conversation model and asks the chat list config's provider
 * manager for its provider. It checks which provider came back by class name, then binds one row
 * with no listener. The test reads the row's visible texts and the visibility of its marks: unread
 * count or dot, mute icon and sent status. It covers a busy group, a group with a draft and a
 * private chat.
 */
package com.valratra.im.uikit.chatlist.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.IViewProvider;
import com.valratra.im.uikit.internal.core.chatlist.model.GroupChatModel;
import com.valratra.im.uikit.internal.core.chatlist.model.SingleChatModel;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The chat list row, as the list's provider manager picks and binds it. */
@RunWith(RobolectricTestRunner.class)
public class BaseChatListItemProviderTest {

    /**
     * A bare activity used as the context for models and inflation; JUnit makes a new instance,
     * and so a new activity, for every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Conversation chat(Conversation.ConversationType type) {
        // Runs for every conversation built, before the models that use the client are made.
        RongCoreClient.init(activity, "key");
        Conversation conversation = new Conversation();
        conversation.setConversationType(type);
        conversation.setTargetId("t");
        conversation.setLatestMessage(TextMessage.obtain("hello"));
        conversation.setSenderUserId("ann");
        return conversation;
    }

    /** The row the list's provider for the conversation binds; name is that provider's name. */
    private View row(Conversation conversation, String name) {
        // Only GROUP gets a group model; private and system conversations both get the single
        // model.
        BaseChatModel model = conversation.getConversationType() == Conversation.ConversationType.GROUP
                ? new GroupChatModel(activity, conversation) : new SingleChatModel(activity, conversation);
        IViewProvider<BaseChatModel> provider = ConfigCenter.getChatListConfig().getProviderManager().getProvider(model);
        assertEquals(name, provider.getClass().getSimpleName());
        BaseViewHolder holder = provider.onCreateViewHolder(new FrameLayout(activity), 0);
        // The model sits at position 0 of a one-row list, and with no listener passed no tap is
        // exercised here.
        provider.bindViewHolder(holder, model, 0, Collections.singletonList(model), null);
        return holder.itemView;
    }

    private static boolean shown(View row, int id) {
        // Looks at the view's own visibility only, not at its parents', unlike
        // ChatListScreen.shown.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowShowsDraftFirstSenderInGroupsCountOrDotMuteAndReadMarks() {
        Conversation group = chat(Conversation.ConversationType.GROUP);
        group.setUnreadMessageCount(150);
        group.setSentStatus(Message.SentStatus.READ);
        View row = row(group, "BaseChatListItemProvider");
        // 150 unread is capped as "99+", and the group summary puts the sender before the text:
        // "ann: hello". The read mark stays hidden in a group even though the status is READ.
        assertEquals(Arrays.asList("99+", "t", "ann: hello"), ExampleMain.visibleTexts(row));
        assertFalse(shown(row, R.id.rc_chat_list_unread_dot) || shown(row, R.id.rc_chat_list_mute));
        assertFalse(shown(row, R.id.rc_chat_list_sent_status));

        // With a draft, marked unread by hand (-1) and muted (BLOCKED).
        group.setDraft("see you");
        group.setUnreadMessageCount(-1);
        group.setPushNotificationLevel(IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED.getValue());
        row = row(group, "BaseChatListItemProvider");
        // The draft replaces the summary, and the count is gone: -1 shows the dot instead.
        assertEquals(Arrays.asList("t", "[Draft] see you"), ExampleMain.visibleTexts(row));
        assertTrue(shown(row, R.id.rc_chat_list_unread_dot) && shown(row, R.id.rc_chat_list_mute));

        // Private rows alone have their own provider: no sender name, the read mark.
        Conversation privateChat = chat(Conversation.ConversationType.PRIVATE);
        privateChat.setSentStatus(Message.SentStatus.READ);
        row = row(privateChat, "PrivateChatListItemProvider");
        assertEquals(Arrays.asList("t", "hello"), ExampleMain.visibleTexts(row));
        assertTrue(shown(row, R.id.rc_chat_list_sent_status));
        // A system conversation falls back to the base provider; row asserts the provider name
        // itself.
        row(chat(Conversation.ConversationType.SYSTEM), "BaseChatListItemProvider");
    }
}
