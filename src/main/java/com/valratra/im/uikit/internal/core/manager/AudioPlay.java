/*
 * Groups the playback status enum and the two listener interfaces that AudioPlayManager and its
 * callers share; the class only serves as a namespace.
 */
package com.valratra.im.uikit.internal.core.manager;

/**
 * Playback states and listeners of the voice clip that {@link AudioPlayManager} plays.
 */
public final class AudioPlay {

    /**
     * Private so the holder is never instantiated.
     */
    private AudioPlay() {}

    public enum Status {
        /** Playback started or resumed. */
        PLAY,
        /** Playback is running; sent with each progress update. */
        PLAYING,
        /** Playback paused; it can be resumed. */
        PAUSE,
        /** The clip played to its end. */
        COMPLETE,
        /** Playback was stopped, replaced by another clip, or failed. */
        STOPPED
    }

    /** Told of each status change, on the main thread. */
    public interface OnUpdateListener {
        void onUpdate(Status status);
    }

    /** Told of the play position in ms, about every 100 ms while playing, on the main thread. */
    public interface OnProgressUpdateListener {
        /**
         * AudioPlayManager only ever passes PLAYING here, with the current MediaPlayer position.
         */
        void onProgressUpdate(Status status, int positionMs);
    }
}
