/*
 * Changes the kit's chat config at run time and checks the effect on the example's screens. A
 * custom message type with its own provider gets a summary in the list and a bubble in the chat. A
 * behaviour listener that claims message taps takes them before the kit does. The align-left and
 * own-avatar options route my portrait to the left portrait view, which is seen through a
 * recording image engine. Each test starts the example first and only then changes the config.
 */
package com.valratra.im.uikit.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.Views;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.ChatActivity;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.chat.provider.BaseMessageItemProvider;
import com.valratra.im.uikit.interfaces.ChatBehaviorListener;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.ui.popup.MessageItemClickPopup;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatConfigTest {

    /** The app's own message type. */
    static class CardMessage extends MessageContent {
        /**
         * The only data the provider reads when it fills the bubble.
         */
        final String title;

        CardMessage(String title) {
            this.title = title;
        }
    }

    /**
     * Builds the bubble's content as a bare TextView and claims CardMessage by type.
     * getSummarySpannable gives the list row its text.
     */
    static class CardProvider extends BaseMessageItemProvider<CardMessage> {
        @Override
        protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(parent.getContext(), new TextView(parent.getContext()));
        }

        @Override
        protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, CardMessage card,
                UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
            ((TextView) holder.itemView).setText("Card: " + card.title);
        }

        @Override
        protected boolean onItemClick(BaseViewHolder holder, CardMessage card, UiMessage uiMessage, int position,
                List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
            // Returns false, so the provider itself does not handle the tap.
            return false;
        }

        @Override
        protected boolean isMessageViewType(MessageContent content) {
            // Decides which content this provider draws, by a plain type check.
            return content instanceof CardMessage;
        }

        @Override
        public Spannable getSummarySpannable(Context context, CardMessage card) {
            return new SpannableString("[Card]");
        }
    }

    /** A provider the app adds gives its message type a row in the chat and a summary in the list. */
    @Test
    public void addedProviderShowsCustomMessages() {
        ExampleActivity example = KitTestHost.startExample().get();
        // Added after the example has started, and it still applies to messages that arrive later.
        ConfigCenter.getChatConfig().addMessageProvider(new CardProvider());

        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "provider-peer", "provider-peer", new CardMessage("Trip"));
        // 600 ms lets the list show the new conversation with the provider's summary.
        Views.advance(600);
        assertNotNull(Views.withText(Views.root(example), "[Card]"));

        ChatActivity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "provider-peer").get();
        assertNotNull(Views.withText(Views.root(chat), "Card: Trip"));
    }

    /** The chat behaviour listener takes message taps, and a long press it claims opens no menu. */
    @Test
    public void chatBehaviorListenerTakesMessageTaps() {
        KitTestHost.startExample();
        List<String> seen = new ArrayList<>();
        ConfigCenter.getChatConfig().setChatBehaviorListener(new ChatBehaviorListener() {
            // The portrait and link callbacks return false, leaving those events to the kit.
            @Override public boolean onUserPortraitClick(Context context, Message message) { return false; }

            @Override public boolean onUserPortraitLongClick(Context context, Message message) { return false; }

            @Override public boolean onMessageLinkClick(Context context, String link, Message message) { return false; }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                // ArrayList.add returns true, so each callback records the text and also claims
                // the event.
                return seen.add("click " + ((TextMessage) message.getContent()).getContent());
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return seen.add("long " + ((TextMessage) message.getContent()).getContent());
            }
        });
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "provider-tap", "provider-tap", TextMessage.obtain("tap me"));
        ChatActivity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "provider-tap").get();

        // The taps go to the rc_content ancestor of the text, the bubble part the providers listen
        // on.
        View content = Views.ancestor(Views.withText(Views.root(chat), "tap me"), R.id.rc_content);
        content.performClick();
        content.performLongClick();
        // Lets posted click handling run before the record is read.
        KitTestHost.idle();

        assertEquals("[click tap me, long tap me]", seen.toString());
        // Because the listener claimed the long press, no message menu popup opens.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof MessageItemClickPopup);
    }

    /** With my messages aligned left, my portrait goes into the left portrait, the one that shows. */
    @Test
    public void ownMessagesAlignedLeftShowMyPortrait() {
        KitTestHost.startExample();
        // Records the image loads the kit asks for, so the test can see which view got which URL.
        FeatureConfigTest.RecordingEngine engine = new FeatureConfigTest.RecordingEngine();
        ConfigCenter.getFeatureConfig().setKitImageEngine(engine);
        ConfigCenter.getChatConfig().setAlignOwnMessagesLeft(true);
        ConfigCenter.getChatConfig().setDisplayOwnAvatarInGroupChat(true);
        String url = "https://img.test/me.png";
        // Caches my user info with a portrait URL, so the kit has something to load for my own
        // messages.
        RongUserInfoManager.getInstance().refreshUserInfoCache(new UserInfo("me", "Me", Uri.parse(url)));
        // A group chat is used because the own-avatar option applies to group chats.
        ChatActivity chat = KitTestHost.openChat(Conversation.ConversationType.GROUP, "provider-group").get();
        ((EditText) chat.findViewById(R.id.et_input)).setText("mine");
        // Sending a message makes the chat bind a row of my own.
        chat.findViewById(R.id.iv_send).performClick();
        KitTestHost.idle();

        // The recorded loads serve as the failure message. The expected entry names
        // rc_left_portrait together with my URL.
        assertTrue(engine.loads.toString(), engine.loads.contains("message rc_left_portrait " + url));
    }
}
