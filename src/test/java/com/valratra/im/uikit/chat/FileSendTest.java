/*
 * Drives the "+" file entry twice with documents served by a fake content provider. A 30 KB PDF
 * must be stored as one sent file message and appear on screen. A file one byte over 100 MiB must
 * never be stored and must reach the unacceptable-file listener instead. Each pick taps the entry,
 * answers the document picker with a read grant and idles; a final timed idle lets the send finish
 * before the store and the screen are checked.
 */
package com.valratra.im.uikit.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.FakeFileProvider;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.config.ConfigCenter;

import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileSendTest {

    private static final String PEER = "file-peer";

    @Test
    public void pickedFileIsSentAndOneOverTheLimitGoesToTheListener() throws Exception {
        Activity chat = ChatScreen.open(PEER);
        List<Uri> refused = new ArrayList<>();
        // The listener records every refused Uri; the last assertion expects exactly the huge one,
        // so the report must never land here.
        ConfigCenter.getFeatureConfig().setUnacceptableListener(refused::add);
        File report = new File(chat.getCacheDir(), "report.pdf");
        Files.write(report.toPath(), new byte[30 * 1024]);
        File huge = new File(chat.getCacheDir(), "huge.bin");
        try (RandomAccessFile file = new RandomAccessFile(huge, "rw")) {
            // setLength sizes the file without writing its bytes: 100 × 1024 × 1024 + 1 =
            // 104,857,601 bytes.
            file.setLength(100L * 1024 * 1024 + 1);
        }
        Uri reportUri = Uri.parse("content://com.example.docs/document/1");
        Uri hugeUri = Uri.parse("content://com.example.docs/document/2");
        FakeFileProvider.add(reportUri, report, "application/pdf", 0);
        FakeFileProvider.add(hugeUri, huge, "application/octet-stream", 0);
        // Registers the fake provider under the authority both Uris use, so the kit's reads of
        // either document resolve to the files added above.
        Robolectric.setupContentProvider(FakeFileProvider.class, "com.example.docs");

        pick(chat, reportUri);
        pick(chat, hugeUri);
        // The send of the accepted file runs on after the picks return, so 100 ms of looper time
        // passes before anything is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        List<Message> stored = ChatScreen.stored(PEER);
        assertEquals(1, stored.size());
        assertEquals(Message.SentStatus.SENT, stored.get(0).getSentStatus());
        assertEquals("report.pdf", ((FileMessage) stored.get(0).getContent()).getName());
        assertTrue(ExampleMain.visibleTexts(chat.getWindow().getDecorView()).contains("report.pdf"));
        assertEquals(Collections.singletonList(hugeUri), refused);
    }

    private static void pick(Activity chat, Uri document) {
        Intent open = MediaChatScreen.more(chat, R.string.rc_file);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // The picker's answer carries the chosen Uri with the read and persistable grant flags a
        // document picker would set.
        shadowOf(chat).receiveResult(open, Activity.RESULT_OK, new Intent().setData(document)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        KitTestHost.idle();
    }
}
