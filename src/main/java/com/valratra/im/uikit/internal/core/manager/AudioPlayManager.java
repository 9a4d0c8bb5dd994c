/*
 * Owns the one MediaPlayer and the state of the clip it plays. startPlay sets the player, message
 * id, uri and both listeners together, and finish clears them together; every way a clip ends
 * passes through finish. play starts the player and posts a progress task that reschedules itself
 * on a main-looper Handler. pause and finish remove that task. resume moves the loaded clip's
 * updates to new listeners, so a rebound row can take them over.
 */
package com.valratra.im.uikit.internal.core.manager;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.internal.core.context.ContextHolder;

import io.rong.common.RLog;
import io.rong.imlib.model.Message;

/**
 * Plays one voice clip at a time over a MediaPlayer. Starting a clip stops the one before it.
 * Call it from the main thread; listeners are called on the main thread.
 */
public class AudioPlayManager {

    private static final String TAG = "AudioPlayManager";
    /**
     * Period of progress callbacks, giving about ten updates a second.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;

    /**
     * Bound to the main looper so progress ticks run on the thread that callers and listeners use.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    @Nullable private MediaPlayer mMediaPlayer;
    /**
     * -1 means no clip is loaded; finish resets it.
     */
    private int mMessageId = -1;
    @NonNull private Uri mPlayingUri = Uri.EMPTY;
    @Nullable private AudioPlay.OnUpdateListener mUpdateListener;
    @Nullable private AudioPlay.OnProgressUpdateListener mProgressListener;

    private final Runnable mProgressTask =
            new Runnable() {
                @Override
                public void run() {
                    // The task stops rescheduling itself once the player is gone or not playing,
                    // so it cannot keep looping after playback ends.
                    if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                        return;
                    }
                    if (mProgressListener != null) {
                        mProgressListener.onProgressUpdate(
                                AudioPlay.Status.PLAYING, mMediaPlayer.getCurrentPosition());
                    }
                    mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
                }
            };

    private AudioPlayManager() {}

    public static AudioPlayManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Stops whatever is playing (its listener hears STOPPED) and plays the clip at localPath for
     * this message. A clip that cannot be opened is reported as STOPPED.
     */
    public void startPlay(
            @NonNull Message message,
            @Nullable Uri localPath,
            @Nullable AudioPlay.OnUpdateListener updateListener,
            @Nullable AudioPlay.OnProgressUpdateListener progressListener) {
        // Stopping first means the previous clip's listener hears STOPPED before anything about
        // the new clip, even if the new clip then fails to open.
        stopPlay();
        if (localPath == null) {
            if (updateListener != null) {
                updateListener.onUpdate(AudioPlay.Status.STOPPED);
            }
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(ContextHolder.getContext(), localPath);
            // prepare() is synchronous, so the file is opened on the calling thread before
            // playback starts.
            player.prepare();
        } catch (Exception e) {
            RLog.e(TAG, "startPlay failed", e);
            // This player never became mMediaPlayer, so finish would not see it; it is released
            // here.
            player.release();
            if (updateListener != null) {
                updateListener.onUpdate(AudioPlay.Status.STOPPED);
            }
            return;
        }
        // Completion and errors both go through finish, so they clear state the same way stopPlay
        // does.
        player.setOnCompletionListener(mp -> finish(AudioPlay.Status.COMPLETE));
        player.setOnErrorListener(
                (mp, what, extra) -> {
                    finish(AudioPlay.Status.STOPPED);
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                });
        // State is assigned only after prepare succeeded, so a failed open leaves the manager
        // empty.
        mMediaPlayer = player;
        mMessageId = message.getMessageId();
        mPlayingUri = localPath;
        mUpdateListener = updateListener;
        mProgressListener = progressListener;
        play();
    }

    /**
     * Continues the current clip, handing its updates to the given listeners (a rebound row takes
     * them over). Does nothing when no clip is loaded.
     */
    public void resume(
            @Nullable AudioPlay.OnUpdateListener updateListener,
            @Nullable AudioPlay.OnProgressUpdateListener progressListener) {
        if (mMediaPlayer == null) {
            return;
        }
        // The old listeners are replaced without a callback; the new caller now gets all updates.
        mUpdateListener = updateListener;
        mProgressListener = progressListener;
        play();
    }

    /** Pauses the current clip, keeping its position. */
    public void pause() {
        // Pausing when nothing plays, or when already paused, does nothing and sends no PAUSE.
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            return;
        }
        mMediaPlayer.pause();
        // Removing the task stops progress updates while paused; play posts it again.
        mHandler.removeCallbacks(mProgressTask);
        if (mUpdateListener != null) {
            mUpdateListener.onUpdate(AudioPlay.Status.PAUSE);
        }
    }

    /** Stops and releases the current clip; its listener hears STOPPED. */
    public void stopPlay() {
        if (mMediaPlayer != null) {
            finish(AudioPlay.Status.STOPPED);
        }
    }

    /** True while the clip of this message is loaded, playing or paused. */
    public boolean isMessagePlaying(@NonNull Message message) {
        // Compares only the message id, so a paused clip still counts.
        return mMediaPlayer != null && mMessageId == message.getMessageId();
    }

    public boolean isPlaying() {
        // False while paused, unlike isMessagePlaying.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /** Play position of the current clip in ms, 0 when none. */
    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    /** Uri of the current clip, {@link Uri#EMPTY} when none; never null. */
    @NonNull
    public Uri getPlayingUri() {
        return mPlayingUri;
    }

    /**
     * Needs mMediaPlayer set: startPlay assigns it just before, and resume returns early without
     * it.
     */
    private void play() {
        // start is skipped for a clip that is already running, but PLAY is still sent so a new
        // listener learns the state.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
        if (mUpdateListener != null) {
            mUpdateListener.onUpdate(AudioPlay.Status.PLAY);
        }
        // Removing before posting keeps exactly one progress task queued, however often resume is
        // called.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    private void finish(AudioPlay.Status status) {
        mHandler.removeCallbacks(mProgressTask);
        // Fields are cleared before the listener runs, so a listener that calls startPlay or
        // isMessagePlaying finds the manager empty, not the finished clip.
        MediaPlayer player = mMediaPlayer;
        AudioPlay.OnUpdateListener listener = mUpdateListener;
        mMediaPlayer = null;
        mMessageId = -1;
        mPlayingUri = Uri.EMPTY;
        mUpdateListener = null;
        mProgressListener = null;
        if (player != null) {
            player.release();
        }
        if (listener != null) {
            // The listener called is the one registered for the clip that just ended.
            listener.onUpdate(status);
        }
    }

    /**
     * Lazy holder: the instance is created on the first getInstance call, and class initialisation
     * makes that happen once.
     */
    private static class SingletonHolder {
        static final AudioPlayManager sInstance = new AudioPlayManager();
    }
}
