/*
 * End-to-end test of sending a photo and a video from the album picker. It writes two cache files,
 * registers them with FakeFileProvider under the "media" authority, and grants media read
 * permissions so the picker lists them without asking. Robolectric does not launch started
 * activities, so the test builds the picker from the chat's intent, selects both items, and feeds
 * the picker's result back to the chat. It then steps the main looper one task at a time, laying
 * out the message list after each step to record every progress label the photo's row shows.
 * Finally, the stored messages must be two, both sent: one image and one sight.
 */
package com.valratra.im.uikit.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.FakeFileProvider;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.picture.PictureSelectorActivity;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlbumSendTest {

    /**
     * The conversation whose stored messages are read back at the end.
     */
    private static final String PEER = "album-peer";
    /**
     * The photo's item uri. Its id, 7, is the key FakeFileProvider stores it under, and the image
     * message's local path must equal this string.
     */
    private static final String PHOTO = "content://media/external/images/media/7";

    @Test
    public void pickedPhotoAndVideoAreSentWithUploadProgress() throws Exception {
        Activity chat = ChatScreen.open(PEER);
        // These sizes are what the item query reports; the content is zeros.
        File photo = Files.write(new File(chat.getCacheDir(), "beach.jpg").toPath(), new byte[40 * 1024]).toFile();
        File video = Files.write(new File(chat.getCacheDir(), "waves.mp4").toPath(), new byte[20 * 1024]).toFile();
        FakeFileProvider.add(Uri.parse(PHOTO), photo, "image/jpeg", 0);
        // A duration of 5000 ms, expected back as a sight message duration of 5.
        FakeFileProvider.add(Uri.parse("content://media/external/video/media/8"), video, "video/mp4", 5_000);
        Robolectric.setupContentProvider(FakeFileProvider.class, "media");
        // Granted up front so the picker reads media without making a request.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);

        // "+", then Photos: the picker opens.
        Intent open = MediaChatScreen.more(chat, R.string.rc_photo);
        // The picker is built from the intent the chat started, because Robolectric does not
        // follow startActivity.
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, open).setup().get();
        // Moves the clock 100 ms so the picker's load and first layout run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView grid = picker.findViewById(R.id.rc_picture_list);
        // Selects the first two grid cells, which the test takes to be the two added items.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.rc_picture_send).performClick();
        // Delivers the picker's result to the chat as the answer to that same intent.
        shadowOf(chat).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The photo's row counts its upload up (one main-looper step a chunk), then shows it sent.
        RecyclerView list = chat.findViewById(R.id.rc_message_list);
        // Stepping this looper task by task lets each intermediate progress value be seen. Idling
        // it all at once would show only the end state.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Set<String> progress = new LinkedHashSet<>();
        // drainUploads is called before the first idleness check and after every step, so the loop
        // stops only when nothing is left after it.
        for (MediaChatScreen.drainUploads(); !looper.isIdle(); MediaChatScreen.drainUploads()) {
            looper.runOneTask();
            // Forcing measure and layout makes the list bind the new row state now, instead of
            // waiting for a frame that never comes under test.
            list.measure(exactly(list.getWidth()), exactly(list.getHeight()));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            TextView shown = list.findViewById(R.id.tv_progress);
            if (shown != null && shown.isShown()) {
                // The LinkedHashSet keeps each distinct label once, in the order seen, and its
                // text becomes the failure message.
                progress.add(shown.getText().toString());
            }
        }
        // Runs whatever is delayed up to 100 ms past the last upload step.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(progress.toString(), progress.contains("40%") && progress.contains("80%"));
        // Once sent, the row hides its progress label.
        assertFalse(list.findViewById(R.id.tv_progress).isShown());

        Map<Class<?>, Message> sent = new HashMap<>();
        for (Message message : ChatScreen.stored(PEER)) {
            assertEquals(Message.SentStatus.SENT, message.getSentStatus());
            // Messages are keyed by content class, so two messages of the same class would count
            // once and fail the size check.
            sent.put(message.getContent().getClass(), message);
        }
        assertEquals(2, sent.size());
        // The image's local path is the picked content uri itself.
        assertEquals(PHOTO, ((ImageMessage) sent.get(ImageMessage.class).getContent()).getLocalPath().toString());
        assertEquals(5, ((SightMessage) sent.get(SightMessage.class).getContent()).getDuration());
    }

    /**
     * A measure spec that fixes the list at its current size.
     */
    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
