/*
 * Exercises the shared audio player: one clip replaced by another, a pause and resume that hand
 * updates to a new listener, playback to the end, and a clip that fails to open. clip registers a
 * source of known length with Robolectric's shadow media player, so playback needs no real file.
 * message builds messages that differ only by id. Each listener collects the statuses it is told,
 * so each list shows who heard the start and the end of each clip.
 */
package com.valratra.im.uikit.internal.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.valratra.im.uikit.KitTestHost;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayManagerTest {

    @Test
    public void playsOneClipAtATimeAndTellsEachListenerItsEnd() {
        KitTestHost.startExample();
        AudioPlayManager player = AudioPlayManager.getInstance();
        Uri firstClip = clip("first.aac");
        Uri secondClip = clip("second.aac");
        Message first = message(1);
        Message second = message(2);
        List<AudioPlay.Status> firstHeard = new ArrayList<>();
        List<AudioPlay.Status> secondHeard = new ArrayList<>();
        List<AudioPlay.Status> reboundHeard = new ArrayList<>();

        player.startPlay(first, firstClip, firstHeard::add, null);
        // Starting a second clip stops the first, whose listener hears PLAY then STOPPED.
        player.startPlay(second, secondClip, secondHeard::add, null);
        assertEquals(Arrays.asList(AudioPlay.Status.PLAY, AudioPlay.Status.STOPPED), firstHeard);
        assertFalse(player.isMessagePlaying(first));
        assertTrue(player.isMessagePlaying(second));
        assertEquals(secondClip, player.getPlayingUri());

        // A row bound anew takes the updates over, up to the end of the clip.
        player.pause();
        // The new listener replaces the old one, which keeps only PLAY and PAUSE and never hears
        // the end.
        player.resume(reboundHeard::add, null);
        // Two seconds cover the 1 s clip, so completion is reached and reported.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(AudioPlay.Status.PLAY, AudioPlay.Status.PAUSE), secondHeard);
        assertEquals(Arrays.asList(AudioPlay.Status.PLAY, AudioPlay.Status.COMPLETE), reboundHeard);
        // After completion the player no longer reports a playing URI.
        assertEquals(Uri.EMPTY, player.getPlayingUri());

        // A clip that cannot be opened ends at once; nothing plays.
        List<AudioPlay.Status> brokenHeard = new ArrayList<>();
        Uri broken = Uri.parse("file:///nowhere/broken.aac");
        // Makes setting this data source throw, so the player fails before playback starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), broken),
                new IOException("unreadable"));
        // Reuses the first message, which was stopped earlier, for the broken clip.
        player.startPlay(first, broken, brokenHeard::add, null);
        assertEquals(Collections.singletonList(AudioPlay.Status.STOPPED), brokenHeard);
        assertFalse(player.isPlaying());
        assertEquals(Uri.EMPTY, player.getPlayingUri());
    }

    /** A 1 s clip the speaker can play. */
    private static Uri clip(String name) {
        Uri uri = Uri.parse("file:///voices/" + name);
        // MediaInfo takes a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return uri;
    }

    private static Message message(int id) {
        Message message = Message.obtain("play-peer", Conversation.ConversationType.PRIVATE, TextMessage.obtain(""));
        // Both messages share peer, type and content, so only the id tells the player which one is
        // playing.
        message.setMessageId(id);
        return message;
    }
}
