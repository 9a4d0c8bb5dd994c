/*
 * Covers resending failed messages in two ways: tapping the warning button on a failed file
 * message and confirming the dialog, and automatic resending of messages that failed while offline
 * once the connection comes back. In both cases the stored message list must end with the same
 * messages, now SENT, and the message list's warning and progress views must match that state. The
 * file case depends on the file not existing at first pick and being written before the resend, so
 * the first upload fails and the second works. The helpers drive the input box and the "+" File
 * action the way a user would.
 */
package com.valratra.im.uikit.internal.resend;

import static com.valratra.im.uikit.KitTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.SendViews;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageResendManagerTest {

    @Test
    public void resendButtonSendsFailedMessageAgain() throws Exception {
        // Opening the chat connects the kit, so the failure below happens while connected and not
        // because the app is offline.
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "resend-peer").get();
        // The picked file cannot be read yet, so its upload fails while connected.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.txt");
        // The file has not been written yet, so reading it fails and the upload fails.
        pickFile(chat, Uri.fromFile(file));
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        // rc_warning is the resend button shown on a failed row.
        View warning = chat.findViewById(R.id.rc_message_list).findViewById(R.id.rc_warning);
        assertTrue(warning.isShown());

        // Writing the file now means the same uri can be read when it is resent.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("quarterly numbers".getBytes(StandardCharsets.UTF_8));
        }
        // The warning opens a confirmation dialog; the resend only starts from its positive
        // button.
        warning.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<Message> stored = KitTestHost.storedMessages(Conversation.ConversationType.PRIVATE, "resend-peer");
        // Exactly one stored message: the resend sends the failed message again and adds no second
        // copy.
        assertEquals(1, stored.size());
        assertEquals(Message.SentStatus.SENT, stored.get(0).getSentStatus());
        // A media url shows that the upload finished this time.
        assertTrue(((FileMessage) stored.get(0).getContent()).getMediaUrl() != null);
        assertFalse(chat.findViewById(R.id.rc_message_list).findViewById(R.id.rc_warning).isShown());
        assertTrue(ExampleMain.visibleTexts(chat.findViewById(R.id.rc_message_list)).contains("report.txt"));
    }

    @Test
    public void messagesFailedOfflineAreResentOnReconnect() {
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "resend-offline").get();
        // Changing the status to network unavailable makes the sends below fail without reaching
        // the server.
        RongCoreClient.setConnectionStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
        idle();
        send(chat, "first");
        send(chat, "second");
        List<Message> stored = KitTestHost.storedMessages(Conversation.ConversationType.PRIVATE, "resend-offline");
        assertEquals(Message.SentStatus.FAILED, stored.get(0).getSentStatus());
        assertEquals(Message.SentStatus.FAILED, stored.get(1).getSentStatus());
        // While they wait the rows show "sending", not the resend button.
        View list = chat.findViewById(R.id.rc_message_list);
        assertFalse(list.findViewById(R.id.rc_warning).isShown());
        assertTrue(list.findViewById(R.id.rc_progress).isShown());

        // Reconnecting starts the queued resends; idling lets both complete.
        RongCoreClient.setConnectionStatus(ConnectionStatus.CONNECTED);
        idle();
        stored = KitTestHost.storedMessages(Conversation.ConversationType.PRIVATE, "resend-offline");
        assertEquals(2, stored.size());
        // The first entry from storedMessages is "second"; on screen "first" is still shown above
        // "second", so both resends keep the order in which they were sent.
        assertEquals("second", ((TextMessage) stored.get(0).getContent()).getContent());
        assertEquals(Message.SentStatus.SENT, stored.get(0).getSentStatus());
        assertEquals(Message.SentStatus.SENT, stored.get(1).getSentStatus());
        List<String> texts = ExampleMain.visibleTexts(list);
        assertTrue(texts.indexOf("first") >= 0 && texts.indexOf("first") < texts.indexOf("second"));
        assertFalse(list.findViewById(R.id.rc_progress).isShown());
    }

    /**
     * Types the text into et_input and clicks send, then idles so the send finishes.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_input)).setText(text);
        chat.findViewById(R.id.iv_send).performClick();
        idle();
    }

    /** "+", File, and the document picker answering with the uri. */
    private static void pickFile(Activity chat, Uri uri) {
        SendViews.pickMoreAction(chat, "File");
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        idle();
    }
}
