/*
 * Checks the queue of the voice-message download manager. It runs one download at a time; an entry
 * raised to high priority while waiting goes first; a paused download lets the next one run and
 * resumes when the connection comes back. receive makes an incoming voice message whose media URL
 * points to a local file and whose local path is null, so it still counts as not downloaded. Each
 * callback adds its name to downloaded when the download succeeds, so that list holds the order in
 * which downloads finished.
 */
package com.valratra.im.uikit.internal.core.manager.hqvoicemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.core.manager.hqvoicemessage.AutoDownloadEntry.DownloadPriority;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.LocalServer;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.HQVoiceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HQVoiceMsgDownloadManagerTest {

    private final List<String> downloaded = new ArrayList<>();

    @Test
    public void downloadsOneAtATimeNewestArrivalsFirstAndPausedOnesLater() throws IOException {
        KitTestHost.startExample();
        HQVoiceMsgDownloadManager manager = HQVoiceMsgDownloadManager.getInstance();
        Message a = receive("a");
        Message b = receive("b");
        Message c = receive("c");

        // a starts at once; c, raised to HIGH while queued, goes before b.
        manager.enqueue(callback("a"), new AutoDownloadEntry(a, DownloadPriority.NORMAL));
        manager.enqueue(callback("b"), new AutoDownloadEntry(b, DownloadPriority.NORMAL));
        manager.enqueue(callback("c"), new AutoDownloadEntry(c, DownloadPriority.NORMAL));
        // Enqueuing the same message again with no callback only raises its priority; c then
        // finishes before b.
        manager.enqueue(new AutoDownloadEntry(c, DownloadPriority.HIGH));
        KitTestHost.idle();
        assertEquals(Arrays.asList("a", "c", "b"), downloaded);

        // Pausing the running download (the row's button) lets the next one go; the paused one
        // comes back when the connection does.
        Message d = receive("d");
        Message e = receive("e");
        manager.enqueue(callback("d"), new AutoDownloadEntry(d, DownloadPriority.NORMAL));
        manager.enqueue(callback("e"), new AutoDownloadEntry(e, DownloadPriority.NORMAL));
        // With the queue empty, d has started at once; pausing it lets e run next.
        MessageEventDispatcher.getInstance().pauseDownloadMediaMessage(d, null);
        KitTestHost.idle();
        assertEquals(Arrays.asList("a", "c", "b", "e"), downloaded);
        // The paused download leaves no local file on the message.
        assertNull(((HQVoiceMessage) d.getContent()).getLocalPath());
        // Reconnecting brings the paused download back, so d finishes last.
        RongCoreClient.setConnectionStatus(ConnectionStatus.CONNECTED);
        KitTestHost.idle();
        assertEquals(Arrays.asList("a", "c", "b", "e", "d"), downloaded);
    }

    /** A received voice message whose file is still only on the server (a local file here). */
    private static Message receive(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".aac");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[40 * 1024]);
        }
        HQVoiceMessage content = HQVoiceMessage.obtain(Uri.fromFile(file), 3);
        // Without a local path the message reads as not yet downloaded, and the media URL gives
        // the download a source.
        content.setLocalPath(null);
        content.setMediaUrl(Uri.fromFile(file));
        Message message = LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "dl-peer", "dl-peer", content);
        // Idles so the received message is handled before it is enqueued.
        KitTestHost.idle();
        return message;
    }

    private IRongCoreCallback.IDownloadMediaMessageCallback callback(String name) {
        return new IRongCoreCallback.IDownloadMediaMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                downloaded.add(name);
            }

            @Override
            public void onProgress(Message message, int progress) {
            }

            @Override
            public void onError(Message message, IRongCoreEnum.CoreErrorCode code) {
            }

            @Override
            public void onCanceled(Message message) {
            }
        };
    }
}
