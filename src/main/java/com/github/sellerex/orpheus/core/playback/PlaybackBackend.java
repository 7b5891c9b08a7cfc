package com.github.sellerex.orpheus.core.playback;

import com.github.sellerex.orpheus.core.model.Track;

/**
 * The audio engine behind playback. {@link PlaybackController} talks to it
 * through this interface, which keeps the controller unit testable.
 */
public interface PlaybackBackend {

    boolean isPlaying();

    /**
     * Starts playing a track.
     */
    void play(Track track);

    /**
     * Stops playback.
     */
    void stop();

    /**
     * Starts the track again from the beginning — used for a track that was
     * cut off.
     */
    default void replay(Track track) {
        this.play(track);
    }

    /**
     * Pauses playback; {@link #resume()} continues it.
     */
    void pause();

    /**
     * Continues playback after a pause.
     */
    void resume();

    /**
     * Keeps the paused track held while the controller is paused.
     */
    void hold();

    /**
     * Whether the track that just ended was cut off instead of ending
     * normally.
     */
    default boolean endedAbruptly() {
        return false;
    }
}
