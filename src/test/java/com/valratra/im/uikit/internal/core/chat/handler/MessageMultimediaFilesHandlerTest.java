/*
 * Picks GIFs from the album in a chat and cancels one mid-upload. The upload executor is blocked
 * with a latch task so the progress button is on screen when it is tapped. awaitUploadThread then
 * acts as a barrier by queuing a marker task and waiting for it. The cancelled GIF must leave no
 * row and no stored message. A second GIF must still upload and be stored as SENT.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import static com.valratra.im.uikit.KitTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.SendViews;
import com.valratra.im.uikit.internal.picture.entity.LocalMedia;
import com.valratra.im.uikit.internal.utils.ExecutorHelper;
import com.valratra.im.uikit.internal.widget.LoadProgressButton;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageMultimediaFilesHandlerTest {

    @Test
    public void cancelledUploadDisappearsAndNextOneStillGoes() throws Exception {
        // Media and storage read permissions are granted up front, so picking from the album
        // raises no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "upload-peer").get();
        View list = chat.findViewById(R.id.rc_message_list);

        // The upload thread is held until the row shows, so the tap lands while the GIF uploads.
        CountDownLatch gate = new CountDownLatch(1);
        // This blocking task is queued on the upload executor before the GIF, so the upload cannot
        // finish before the row is checked.
        ExecutorHelper.getInstance().uploadExecutor().execute(() -> await(gate));
        pickFromAlbum(chat, gif("one.gif"));
        LoadProgressButton progress = list.findViewById(R.id.rc_upload_progress);
        assertTrue(progress.isShown());
        // The gate opens only after the progress button has been seen, and the barrier then lets
        // the upload work run before the cancel tap.
        gate.countDown();
        awaitUploadThread();
        // Tapping the progress button cancels the upload in progress.
        progress.performClick();
        idle();
        // The cancelled GIF must leave neither its image row nor a stored message behind.
        assertNull(list.findViewById(R.id.rc_gif_image));
        assertTrue(KitTestHost.storedMessages(Conversation.ConversationType.PRIVATE, "upload-peer").isEmpty());

        // The next GIF does not wait behind the cancelled one.
        pickFromAlbum(chat, gif("two.gif"));
        awaitUploadThread();
        idle();
        List<Message> stored = KitTestHost.storedMessages(Conversation.ConversationType.PRIVATE, "upload-peer");
        assertEquals(1, stored.size());
        assertEquals(Message.SentStatus.SENT, stored.get(0).getSentStatus());
        assertFalse(list.findViewById(R.id.rc_upload_progress).isShown());
    }

    /** "+", Photos, and the album picker answering with the file as a GIF. */
    private static void pickFromAlbum(Activity chat, File file) {
        SendViews.pickMoreAction(chat, "Photos");
        // The picker launched by Photos is answered through its own intent with RESULT_OK and a
        // "picture_result" list of one item.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // The MIME type marks the picked file as a GIF for the kit.
        media.setMimeType("image/gif");
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("picture_result", picked));
        idle();
    }

    /** Waits until the upload thread has run what was handed to it. */
    private static void awaitUploadThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The marker task runs only after the tasks queued before it, given the executor runs them
        // in order. Its countdown therefore signals that the earlier work has been run.
        ExecutorHelper.getInstance().uploadExecutor().execute(done::countDown);
        // A ten-second bound fails the test instead of hanging it when the upload thread never
        // reaches the marker.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void await(CountDownLatch latch) {
        try {
            // The result of await is ignored; after ten seconds the upload thread goes on even if
            // the gate was never opened.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so the executor thread still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    private static File gif(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The file is 200 KiB. The first three bytes are the GIF signature letters and every other
        // byte is zero.
        byte[] bytes = new byte[200 * 1024];
        bytes[0] = 'G';
        bytes[1] = 'I';
        bytes[2] = 'F';
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
