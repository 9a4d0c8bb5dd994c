/*
 * Installs a KitFragmentFactory that builds the chat list and chat fragments from app subclasses.
 * The subclasses override search, message forwarding and the input panel's sender. Each override
 * logs to the static HOST_CALLS list instead of doing the kit's own work. Every test calls
 * useHostFragments first, which clears the log and sets the factory. The test then drives the
 * screen and compares the log.
 */
package com.valratra.im.uikit.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.Views;
import com.valratra.im.uikit.chat.ChatActivity;
import com.valratra.im.uikit.chat.ChatFragment;
import com.valratra.im.uikit.chat.ChatModule;
import com.valratra.im.uikit.chat.ChatViewModel;
import com.valratra.im.uikit.chatlist.ChatListFragment;
import com.valratra.im.uikit.interfaces.MessageSender;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KitFragmentFactoryTest {

    /**
     * Static, because the fragments are created by the kit through the factory and have no
     * reference back to the test instance. It is cleared per test in useHostFragments.
     */
    static final List<String> HOST_CALLS = new ArrayList<>();

    /** The app's screens: they search, forward and send with their own code. */
    public static class HostChatListFragment extends ChatListFragment {
        @Override
        protected void performSearch() {
            HOST_CALLS.add("search");
        }
    }

    public static class HostChatFragment extends ChatFragment {
        @Override
        protected void forwardMessageByStep(ConversationIdentifier identifier, List<Message> source) {
            // Logs the target id and the text of the first forwarded message; the cast holds
            // because the only forwarded message here is a text message.
            HOST_CALLS.add("forward " + identifier.getTargetId() + " " + ((TextMessage) source.get(0).getContent()).getContent());
        }

        @Override
        protected void onBindInputPanelComponent(@NonNull ChatModule module, @NonNull ChatViewModel viewModel) {
            // super runs first so the input panel component is bound before its sender is
            // replaced; the replacement is the last sender set.
            super.onBindInputPanelComponent(module, viewModel);
            // A dynamic proxy answers every MessageSender method the same way. It logs the method
            // name and the first argument as text, passes nothing on, and returns null.
            module.getInputPanelComponent().setMessageSender((MessageSender) Proxy.newProxyInstance(
                    MessageSender.class.getClassLoader(), new Class<?>[]{MessageSender.class},
                    (proxy, method, args) -> {
                        HOST_CALLS.add(method.getName() + " " + ((TextMessage) args[0]).getContent());
                        return null;
                    }));
        }
    }

    private static void useHostFragments() {
        HOST_CALLS.clear();
        ConfigCenter.setKitFragmentFactory(new KitFragmentFactory() {
            @NonNull
            @Override
            public Fragment newChatListFragment(@NonNull Bundle args) {
                // The builder wraps the app subclass and passes on the kit's arguments, so the
                // subclass still gets the conversation it was opened for.
                return new ChatListFragment.Builder().setCustomFragment(new HostChatListFragment()).withArguments(args).build();
            }

            @NonNull
            @Override
            public Fragment newChatFragment(@NonNull Bundle args) {
                return new ChatFragment.Builder().setCustomFragment(new HostChatFragment()).withArguments(args).build();
            }
        });
    }

    /** The example shows the chat list fragment of the factory the app set. */
    @Test
    public void exampleShowsFactoryListFragment() {
        useHostFragments();
        ExampleActivity example = KitTestHost.startExample().get();

        // The search button must reach the overridden performSearch, logging "search" and showing
        // no toast.
        example.findViewById(R.id.btn_search).performClick();
        assertEquals("[search]", HOST_CALLS.toString());
        assertNull(ShadowToast.getLatestToast());
    }

    /** A chat fragment subclass takes the forward action of a long-pressed message. */
    @Test
    public void chatFragmentSubclassForwardsMessages() {
        useHostFragments();
        KitTestHost.startExample();
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "forward-peer", "forward-peer", TextMessage.obtain("forward me"));
        ChatActivity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "forward-peer").get();

        // A long press on the message content opens the message menu in a popup; idle lets it
        // appear before the Forward item is looked up in the latest popup window.
        Views.ancestor(Views.withText(Views.root(chat), "forward me"), R.id.rc_content).performLongClick();
        KitTestHost.idle();
        Views.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Forward")
                .performClick();

        // Target "forward-peer" and text "forward me" give exactly this one log entry.
        assertEquals("[forward forward-peer forward me]", HOST_CALLS.toString());
    }

    /** Text typed and sent goes to the MessageSender the app's chat fragment sets, not to the SDK. */
    @Test
    public void typedTextGoesToHostSender() {
        useHostFragments();
        // The chat is opened directly, without the example screen, yet the factory is still used.
        ChatActivity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "sender-peer").get();

        ((EditText) chat.findViewById(R.id.et_input)).setText("via host");
        chat.findViewById(R.id.iv_send).performClick();
        KitTestHost.idle();

        // The send button reached onSendTextMessage on the proxy. Since the proxy sends nothing,
        // no bubble with the text appears in the chat.
        assertEquals("[onSendTextMessage via host]", HOST_CALLS.toString());
        assertNull(Views.withText(Views.root(chat), "via host"));
    }
}
