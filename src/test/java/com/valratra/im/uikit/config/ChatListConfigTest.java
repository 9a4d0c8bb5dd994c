/*
 * Sets the shared chat list config and then checks the list and its clicks in the example screen.
 * The config takes the supported types, an app row provider and an app behaviour listener. All of
 * it goes into ConfigCenter before the example activity is started. One private and one group
 * message then arrive through LocalServer. The test asserts which rows appear, how the private
 * row's title reads, and that a row click reaches only the listener.
 */
package com.valratra.im.uikit.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.Views;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.chatlist.provider.BaseChatListItemProvider;
import com.valratra.im.uikit.interfaces.ChatListBehaviorListener;
import com.valratra.im.uikit.interfaces.IViewProviderListener;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatListConfigTest {

    /** The app's row for private chats: the title marked as a contact. */
    static class ContactRowProvider extends BaseChatListItemProvider {
        @Override
        public boolean isItemViewType(BaseChatModel item) {
            // Claims only rows whose conversation type is private, so the group conversation is
            // never bound by this provider.
            return Conversation.ConversationType.PRIVATE.equals(item.mCore.getConversationType());
        }

        @Override
        public void bindViewHolder(BaseViewHolder holder, BaseChatModel model, int position, List<BaseChatModel> list,
                                   IViewProviderListener<BaseChatModel> listener) {
            // The standard binding runs first, so the prefixed title is the last text set on the
            // title view.
            super.bindViewHolder(holder, model, position, list, listener);
            holder.setText(R.id.rc_chat_list_title, "Contact " + model.getTitle());
        }
    }

    /** Supported types, the app's row provider and its behaviour listener shape the chat list. */
    @Test
    public void listShowsConfiguredTypesRowsAndClicks() {
        ChatListConfig config = ConfigCenter.getChatListConfig();
        // Only private conversations are supported, which is why the group conversation
        // "types-group" must not show up at all.
        config.setSupportedTypes(new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE});
        config.setChatListItemProvider(new ContactRowProvider());
        List<String> clicked = new ArrayList<>();
        config.setChatListBehaviorListener(new ChatListBehaviorListener() {
            @Override
            public boolean onChatClick(Context context, View view, BaseChatModel chatModel) {
                // Each click is logged by target id. Returning true marks it handled, and the test
                // then expects no activity to have been started.
                clicked.add(chatModel.mCore.getTargetId());
                return true;
            }

            @Override
            public boolean onChatLongClick(Context context, View view, BaseChatModel chatModel) {
                return false;
            }
        });
        ExampleActivity example = KitTestHost.startExample().get();

        // Sender and target are both "types", so the private row's title comes out as "Contact
        // types" through ContactRowProvider.
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "types", "types", TextMessage.obtain("private types"));
        LocalServer.receiveMessage(Conversation.ConversationType.GROUP, "types-group", "bob", TextMessage.obtain("group types"));
        // Advancing 600 ms gives the list time to pick up both arrivals before the visible texts
        // are read.
        Views.advance(600);
        List<String> texts = ExampleMain.visibleTexts(Views.root(example));
        assertTrue(texts.toString(), texts.contains("Contact types"));
        assertFalse(texts.toString(), texts.contains("types-group"));

        // The click goes to the whole row, found as the rc_chat_list_item ancestor of the message
        // preview text, not to the preview itself.
        Views.ancestor(Views.withText(Views.root(example), "private types"), R.id.rc_chat_list_item).performClick();
        assertEquals("[types]", clicked.toString());
        assertNull(shadowOf(example).getNextStartedActivity());
    }
}
