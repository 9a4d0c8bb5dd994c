/*
 * Checks the sticker board. One package comes from the ChatConfig data provider and another from a
 * JSON file handed to the input panel; both must show as tabs and in the grid. A tap on a sticker
 * sends one StickerMessage, stored as sent, and its row shows the sticker's digest as content
 * description. The same chat opened on sub-channel ch1 then sends there, and the default channel's
 * store stays unchanged.
 */
package com.valratra.im.uikit.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.component.InputPanelComponent;
import com.valratra.im.uikit.chat.sticker.StickerMessage;
import com.valratra.im.uikit.chat.sticker.StickerPackage;
import com.valratra.im.uikit.chatlist.ChatListScreen;
import com.valratra.im.uikit.config.ConfigCenter;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StickerSendTest {

    /** The board shows the packages added from files and those the app set in ChatConfig; a tap sends. */
    @Test
    public void boardShowsAddedPackagesAndSendsTheTappedSticker() throws Exception {
        // The JSON is written with single quotes and made standard by replace, which saves
        // escaping; Gson maps it straight onto StickerPackage, each sticker naming its own
        // package.
        StickerPackage dogs = new Gson().fromJson(("{'packageId':'dogs','name':'Dogs','icon':'AAAA','stickers':"
                + "[{'packageId':'dogs','stickerId':'d1','digest':'Dog','icon':'AAAA'},"
                + "{'packageId':'dogs','stickerId':'d2','digest':'Sad dog','icon':'AAAA'}]}").replace('\'', '"'),
                StickerPackage.class);
        KitTestHost.startExample();
        ConfigCenter.getChatConfig().setStickerViewDataProvider(() -> Collections.singletonList(dogs));
        Activity chat = ChatScreen.open("sticker-peer");
        File json = new File(chat.getFilesDir(), "cats.json");
        // This file has another shape than the JSON above: the package fields sit under
        // stickerPackage, and the stickers carry no packageId.
        Files.write(json.toPath(), ("{'stickerPackage':{'packageId':'cats','name':'Cats','icon':'AAAA'},"
                + "'stickers':[{'stickerId':'c1','digest':'Happy cat','icon':'AAAA'},"
                + "{'stickerId':'c2','digest':'Sad cat','icon':'AAAA'}]}").replace('\'', '"').getBytes(UTF_8));
        InputPanelComponent panel = chat.findViewById(R.id.rc_message_input_component);
        panel.addStickerPackagesWithJsonPaths(Collections.singletonList(json.getPath()));

        chat.findViewById(R.id.text_input).findViewById(R.id.iv_emoji).performClick();
        // The board is shown through the main looper, so it runs 100 ms before the board's
        // visibility is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View board = chat.findViewById(R.id.emoji_input_view);
        assertTrue(board.isShown());
        assertEquals(2, ((RecyclerView) board.findViewById(R.id.rv_emoji_tab)).getAdapter().getItemCount());
        // A header row per package, then its stickers: dogs header, d1, d2, cats header, c1, c2.
        RecyclerView grid = board.findViewById(R.id.rv_emoji_detail);
        assertEquals(6, grid.getAdapter().getItemCount());
        // The header takes position 0 and d1 position 1, so position 2 is d2, "Sad dog".
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_emoji).performClick();
        KitTestHost.idle();

        List<Message> stored = ChatScreen.stored("sticker-peer");
        assertEquals(1, stored.size());
        assertEquals(Message.SentStatus.SENT, stored.get(0).getSentStatus());
        StickerMessage sent = (StickerMessage) stored.get(0).getContent();
        assertEquals("dogs", sent.getPackageId());
        assertEquals("d2", sent.getStickerId());
        // The row that shows the sent sticker is bound through the main looper, so it runs before
        // the image's content description is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Sad dog", ((ImageView) chat.findViewById(R.id.rc_sticker_image)).getContentDescription());

        // In a sub-channel of the chat the sticker goes to that channel, not to the default one.
        Intent intent = new Intent(chat, ChatActivity.class).putExtra("ConversationIdentifier",
                ConversationIdentifier.obtain(Conversation.ConversationType.PRIVATE, "sticker-peer", "ch1"));
        // A second ChatActivity for the same peer, with channel ch1 in its ConversationIdentifier
        // extra.
        Activity channel = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        KitTestHost.idle();
        channel.findViewById(R.id.text_input).findViewById(R.id.iv_emoji).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((RecyclerView) channel.findViewById(R.id.rv_emoji_detail)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.iv_emoji).performClick();
        // The tap above picks position 1, d1; the default channel must still hold only the first
        // sticker.
        KitTestHost.idle();
        assertEquals(1, ChatScreen.stored("sticker-peer").size());
        // The ch1 conversation is looked up through the channel client, and its latest message
        // must be the d1 sticker just sent.
        Conversation inChannel = ChatListScreen.result(cb -> ChannelClient.getInstance().getConversation(
                Conversation.ConversationType.PRIVATE, "sticker-peer", "ch1", cb));
        assertEquals("d1", ((StickerMessage) inChannel.getLatestMessage()).getStickerId());
    }
}
