/*
 * Follows received HQ voice messages through a chat row's life: automatic download, playback with
 * a per-row timer and waveform, one player at a time, pause and resume, recall, and a large file
 * whose download is paused and restarted from its row. Each message is built by received from a
 * local file posing as the server copy, delivered through LocalServer, and found on screen by
 * voiceRows. Playback runs on ShadowMediaPlayer with a 10 s length per file, and the waveform and
 * download button are checked by drawing them onto recording Canvas subclasses.
 */
package com.valratra.im.uikit.chat.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;

import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.HQVoiceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HQVoiceMessageItemProviderTest {

    @Test
    public void receivedVoicesDownloadThenPlayOneAtATime() throws IOException {
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "voice-peer").get();
        HQVoiceMessage first = received(chat, "first.aac", 40 * 1024);
        HQVoiceMessage second = received(chat, "second.aac", 40 * 1024);
        String firstUId = LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "voice-peer", "voice-peer",
                first).getUId();
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "voice-peer", "voice-peer", second);
        KitTestHost.idle();

        // Both files came down by themselves: each row offers play, no download button.
        List<View> rows = voiceRows(chat.findViewById(R.id.rc_message_list));
        assertEquals(2, rows.size());
        for (View row : rows) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.iv_voice_play).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.btn_download_progress).getVisibility());
            // 00:10 is the 10 s duration each message was built with, shown while the row is not
            // playing.
            assertEquals("00:10", duration(row));
        }
        // The speaker: each downloaded file plays for 10 s.
        for (HQVoiceMessage voice : new HQVoiceMessage[]{first, second}) {
            assertTrue(new File(voice.getLocalPath().getPath()).exists());
            // The shadow player has to be given each source's media info; 10,000 ms matches the
            // messages' 10 s duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, voice.getLocalPath()),
                    new ShadowMediaPlayer.MediaInfo(10_000, 0));
        }

        rows.get(0).findViewById(R.id.iv_voice_play).performClick();
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.iv_voice_pause).getVisibility());
        // While playing, the label counts elapsed whole seconds, so 3.5 s shows 00:03.
        assertEquals("00:03", duration(rows.get(0)));
        int played = ContextCompat.getColor(chat, R.color.color_theme_1);
        int barsPlayed = countBars(rows.get(0), played);
        // 3.5 of 10 s is 35%, so some bars, but fewer than half of all bars, are drawn in the
        // played colour.
        assertTrue(barsPlayed > 0 && barsPlayed < countBars(rows.get(0), null) / 2);

        // Playing the second stops the first, whose row goes back to its start.
        rows.get(1).findViewById(R.id.iv_voice_play).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.iv_voice_play).getVisibility());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.iv_voice_pause).getVisibility());
        assertEquals("00:10", duration(rows.get(0)));
        // Stopping resets the first row: full length on its label and no bars in the played
        // colour.
        assertEquals(0, countBars(rows.get(0), played));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.iv_voice_pause).getVisibility());

        // Pause holds the place; play goes on from there to the end.
        rows.get(1).findViewById(R.id.iv_voice_pause).performClick();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.iv_voice_play).getVisibility());
        // Paused after 1.5 s of play, the label stays at 00:01 through 3 s of idle time, so paused
        // time does not count.
        assertEquals("00:01", duration(rows.get(1)));
        rows.get(1).findViewById(R.id.iv_voice_play).performClick();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        // Resumed from 1.5 s, 5 s more makes 6.5 s, shown as 00:06; the next 5 s pass the 10 s
        // end, and the row goes back to play at full length.
        assertEquals("00:06", duration(rows.get(1)));
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.iv_voice_play).getVisibility());
        assertEquals("00:10", duration(rows.get(1)));

        // With nothing playing, the peer recalls the first: its row gives way to the notice.
        LocalServer.receiveRecall(firstUId);
        KitTestHost.idle();
        // Only the second voice row is left, so once the big message arrives it is voice row 1.
        assertEquals(1, voiceRows(chat.findViewById(R.id.rc_message_list)).size());

        // A 1 MB voice starts down by itself; paused from its row, it stays paused when the rows
        // redraw, and a tap on its idle button then brings it down.
        HQVoiceMessage big = received(chat, "big.aac", 1024 * 1024);
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "voice-peer", "voice-peer", big);
        // Twenty main-looper tasks start the 1 MB download without running it to the end, so it is
        // still in progress at the redraw below.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        RecyclerView list = chat.findViewById(R.id.rc_message_list);
        // Redrawn mid-download, its button keeps showing the progress (a stop square in a ring).
        RecyclerView.ViewHolder holder = list.getChildViewHolder(voiceRows(list).get(1));
        list.getAdapter().bindViewHolder(holder, holder.getBindingAdapterPosition());
        assertTrue(drawsSquare(voiceRows(list).get(1).findViewById(R.id.btn_download_progress)));
        // A tap on the in-progress button pauses the download; the full rebind that follows must
        // keep it paused with no local file.
        voiceRows(list).get(1).findViewById(R.id.btn_download_progress).performClick();
        KitTestHost.idle();
        list.getAdapter().notifyDataSetChanged();
        KitTestHost.idle();
        assertNull(big.getLocalPath());
        View button = voiceRows(list).get(1).findViewById(R.id.btn_download_progress);
        assertEquals(View.VISIBLE, button.getVisibility());
        // On the now idle button a tap brings the whole file down within one idle, after which the
        // button is hidden.
        button.performClick();
        KitTestHost.idle();
        assertTrue(new File(big.getLocalPath().getPath()).exists());
        assertEquals(View.GONE, button.getVisibility());
    }

    /** A voice message as received: its file is on the server (a local file here), not yet on this device. */
    private static HQVoiceMessage received(Activity activity, String name, int size) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // obtain sets a 10 s duration; the local path is then cleared and the file's Uri becomes
        // the media URL, so the kit has to download it.
        HQVoiceMessage content = HQVoiceMessage.obtain(Uri.fromFile(file), 10);
        content.setLocalPath(null);
        content.setMediaUrl(Uri.fromFile(file));
        content.setExtra("[0.1,0.9,0.1,0.9]");
        return content;
    }

    private static List<View> voiceRows(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only direct children that hold a play button count, in child order; other rows, such
            // as the recall notice, are skipped.
            if (list.getChildAt(i).findViewById(R.id.iv_voice_play) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String duration(View row) {
        return ((TextView) row.findViewById(R.id.rc_duration)).getText().toString();
    }

    private static boolean drawsSquare(View button) {
        boolean[] square = {false};
        // This Canvas subclass records only whether drawRect was called; all other drawing goes to
        // the base Canvas.
        button.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                square[0] = true;
            }
        });
        return square[0];
    }

    /** Bars the row's waveform draws in this colour (any colour when null). */
    private static int countBars(View row, Integer color) {
        int[] count = {0};
        row.findViewById(R.id.waveformSeekBar).draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                // getColor is compared with the unboxed colour; a null colour counts every round
                // rect, which gives the total number of bars.
                if (color == null || paint.getColor() == color) {
                    count[0]++;
                }
            }
        });
        return count[0];
    }
}
