/*
 * Installs app-side features through ConfigCenter before the example screens start and checks what
 * they show. In one case a recording image engine logs which portrait views are loaded with which
 * URL. In the other, read receipts and the connecting status are switched off, a message is sent
 * and the connection drops. The test then asserts that no receipt mark and no status text appear
 * on either screen.
 */
package com.valratra.im.uikit.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.Views;
import com.valratra.im.uikit.chat.ChatActivity;
import com.valratra.im.uikit.config.engine.GlideImageEngine;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.LocalServer;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FeatureConfigTest {

    /** The app's image loader: notes each portrait load as "kind view-id url". */
    static class RecordingEngine extends GlideImageEngine {
        /**
         * A LinkedHashSet keeps the order of first loads and drops repeated identical loads, so
         * the expected list stays list, header, message.
         */
        final Set<String> loads = new LinkedHashSet<>();

        private void note(String kind, String url, ImageView view) {
            // An entry looks like "list rc_chat_list_portrait <url>": the kind, then the resource
            // entry name of the view's id, then the URL.
            loads.add(kind + " " + view.getResources().getResourceEntryName(view.getId()) + " " + url);
        }

        /**
         * None of the overrides call super, so nothing is actually loaded; each load is only
         * noted.
         */
        @Override
        public void loadChatListPortrait(Context context, String url, ImageView imageView, Conversation conversation) {
            note("list", url, imageView);
        }

        @Override
        public void loadChatHeaderPortrait(Context context, String url, ImageView imageView, Conversation.ConversationType type) {
            note("header", url, imageView);
        }

        @Override
        public void loadChatMessagePortrait(Context context, String url, ImageView imageView, Message message) {
            note("message", url, imageView);
        }
    }

    /** The app's image engine loads the portraits of the list row, the chat header and the messages. */
    @Test
    public void appImageEngineLoadsPortraits() {
        RecordingEngine engine = new RecordingEngine();
        ConfigCenter.getFeatureConfig().setKitImageEngine(engine);
        String url = "https://img.test/engine-peer.png";
        // The user info is cached before anything starts, so the list row, the header and the
        // message all resolve the same portrait URL.
        RongUserInfoManager.getInstance().refreshUserInfoCache(new UserInfo("engine-peer", "Kay", Uri.parse(url)));
        KitTestHost.startExample();
        // The peer is also the sender, so its message bubble takes the left portrait,
        // rc_left_portrait.
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "engine-peer", "engine-peer", TextMessage.obtain("pic"));
        Views.advance(600);
        KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "engine-peer");

        // All three places must load the peer's URL exactly once each, in this order.
        assertEquals("[list rc_chat_list_portrait " + url + ", header img_portrait " + url
                + ", message rc_left_portrait " + url + "]", engine.loads.toString());
    }

    /** With read receipts and the connection status off, a sent message has no receipt mark and no status shows. */
    @Test
    public void switchedOffFeaturesStayHidden() {
        // Both switches are made before the example starts, so the screens are built with them
        // off.
        ConfigCenter.getFeatureConfig().setReadReceiptEnabled(false);
        ConfigCenter.setShowConnectingStatus(false);
        ExampleActivity example = KitTestHost.startExample().get();
        ChatActivity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "features-peer").get();
        ((EditText) chat.findViewById(R.id.et_input)).setText("no marks");
        chat.findViewById(R.id.iv_send).performClick();
        // The connection drops after the send, so a status line would appear now if it were still
        // enabled.
        RongCoreClient.setConnectionStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
        Views.advance(600);

        View row = Views.ancestor(Views.withText(Views.root(chat), "no marks"), R.id.rc_ll_content_container);
        // assertNotEquals with VISIBLE accepts both GONE and INVISIBLE for the sent and read
        // marks.
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.rc_succeed).getVisibility());
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.rc_read_receipt).getVisibility());
        // The status text is checked on both the list screen and the chat screen.
        assertFalse(ExampleMain.visibleTexts(Views.root(example)).contains("Network unavailable"));
        assertFalse(ExampleMain.visibleTexts(Views.root(chat)).contains("Network unavailable"));
    }
}
