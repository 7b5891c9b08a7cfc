/*
 * Test helpers for the core. track builds a GAME-kind Track for the given situations, with event
 * music.game, no aliases, and the id reused for its title and one more field. Backend implements
 * PlaybackBackend by recording each call as text instead of playing sound.
 */
package com.github.sellerex.orpheus.core;

import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackKind;
import com.github.sellerex.orpheus.core.playback.PlaybackBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Shared by the core's tests: tracks, and a backend that records what playback asks of it. */
public final class Fixtures {

    private Fixtures() {
    }

    public static Track track(String id, MusicContext... contexts) {
        // With no contexts the track gets an empty context set.
        return new Track(id, "music.game", id, "", id, TrackKind.GAME, Set.of(contexts), List.of());
    }

    /** Records play/replay/stop/pause/resume/hold; {@code playing} and {@code abrupt} are set by tests. */
    public static final class Backend implements PlaybackBackend {
        /**
         * Calls are kept in order as text such as "play a" or "stop", so tests can compare whole
         * sequences.
         */
        public final List<String> calls = new ArrayList<>();
        public int plays;
        public boolean playing;
        public boolean abrupt;

        @Override public boolean isPlaying() { return playing; }
        @Override public boolean endedAbruptly() { return abrupt; }
        /**
         * Only play raises plays, so a loop that waits for plays to grow ignores replays; both
         * play and replay set playing.
         */
        @Override public void play(Track track) { calls.add("play " + track.id()); plays++; playing = true; }
        @Override public void replay(Track track) { calls.add("replay " + track.id()); playing = true; }
        /**
         * stop clears playing, while pause, resume and hold leave it unchanged; tests set playing
         * to false to make a track end.
         */
        @Override public void stop() { calls.add("stop"); playing = false; }
        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void hold() { calls.add("hold"); }

        public String last() {
            // Throws if nothing was recorded, because get(-1) is out of range.
            return calls.get(calls.size() - 1);
        }

        public List<String> tail(int count) {
            // Returns a view of the list and throws if fewer than count calls exist.
            return calls.subList(calls.size() - count, calls.size());
        }
    }
}
