/*
 * Checks the copy entry of the long-press menu end to end: a text message is stored for a peer,
 * its chat is opened, and the copy entry of that message's menu is tapped. The system clipboard
 * must then hold exactly the message's text.
 */
package com.valratra.im.uikit.chat;

import static com.valratra.im.uikit.chat.ChatScreen.longPress;
import static com.valratra.im.uikit.chat.ChatScreen.open;
import static com.valratra.im.uikit.chat.ChatScreen.send;
import static com.valratra.im.uikit.chat.ChatScreen.string;
import static com.valratra.im.uikit.chat.ChatScreen.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;

import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Copy puts a message's text on the clipboard; the only method of its class, as the kit copies through
 * the first Application it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyMessageTest {

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        KitTestHost.startExample();
        send("copy-peer", TextMessage.obtain("copy me"));
        Activity chat = open("copy-peer");

        // Index 0 is the only message in the chat; tap finds the menu entry by its visible label
        // among the popup's views.
        tap(longPress(chat, 0).getContentView(), string(R.string.rc_copy));

        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads item 0 of the primary clip; if the tap copied nothing, the null clip throws here
        // instead of failing the assertion.
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
