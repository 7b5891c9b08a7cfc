/*
 * Drives OrpheusRuntime directly, one tick at a time, with a recording backend over a catalog of
 * three Survival tracks, where c is always reported unavailable. Tests change weights, delays, the
 * blacklist and repeat avoidance through the active preset, then check the backend's calls,
 * nowPlaying and the preset saved in the temp dir.
 */
package com.github.sellerex.orpheus.core;

import static com.github.sellerex.orpheus.core.Fixtures.track;
import static com.github.sellerex.orpheus.core.model.MusicContext.*;
import static com.github.sellerex.orpheus.core.playback.PlaybackAction.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackCatalog;
import com.github.sellerex.orpheus.core.preset.ContextSettings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Playback as the runtime drives it: controller, selector, availability and the preset on disk. */
class PlaybackTest {

    @TempDir
    Path dir;

    private final Fixtures.Backend backend = new Fixtures.Backend();
    private final Track a = track("a", SURVIVAL);
    private final Track b = track("b", SURVIVAL);
    private final Track c = track("c", SURVIVAL);
    private final TrackCatalog catalog = TrackCatalog.of(List.of(a, b, c));

    /** A runtime in which c is not available. */
    private OrpheusRuntime runtime() {
        // Availability excludes c by identity, and any call of the last argument fails the test.
        return new OrpheusRuntime(dir, catalog, track -> track != c, backend, Assertions::fail);
    }

    /** Ticks in survival until something plays; returns how many ticks that took. */
    private int ticksUntilPlay(OrpheusRuntime runtime) {
        // Counting from the plays made so far means stops and replays do not end the loop; only a
        // new play does.
        int plays = backend.plays;
        // The count starts at 1, so a play on the first tick returns 1; the cap of 100,000 ticks
        // turns a runtime that never plays into a failure instead of a hang.
        for (int ticks = 1; ticks < 100_000; ticks++) {
            runtime.tick(SURVIVAL, true);
            if (backend.plays > plays) {
                return ticks;
            }
        }
        throw new AssertionError("nothing played");
    }

    @Test
    void tracksFollowTheInitialDelayByWeightFromUsableTracksOnly() {
        OrpheusRuntime runtime = runtime();
        ContextSettings survival = runtime.active().settings(SURVIVAL);
        // Only a may play, and the others outweigh it: b is blacklisted, c unavailable, ghost unknown.
        survival.setWeight("a", 1);
        for (String id : List.of("b", "c", "ghost")) {
            survival.setWeight(id, 10);
        }
        runtime.active().blacklist("b");
        // With the default settings, the first track starts on tick 101.
        assertEquals(101, ticksUntilPlay(runtime));
        for (int i = 0; i < 20; i++) { // repeat avoidance never blocks the only track
            runtime.perform(SKIP);
            assertEquals(1, ticksUntilPlay(runtime));
            assertEquals(List.of("stop", "play a"), backend.tail(2));
        }
        runtime.active().unblacklist("b");
        // Now a (weight 1) and b (weight 10) are both usable, so a should win 1 pick in 11; over
        // 1100 picks that is about 100, and the 40 to 200 window allows for chance.
        survival.setRepeatAvoidance(0);
        int picksOfA = 0;
        for (int i = 0; i < 1100; i++) {
            runtime.perform(SKIP);
            ticksUntilPlay(runtime);
            picksOfA += backend.last().equals("play a") ? 1 : 0;
        }
        assertTrue(picksOfA > 40 && picksOfA < 200, "a played " + picksOfA + " times, expected about 100");
    }

    @Test
    void aTrackEndStartsADelayWithinTheSituationsWindow() {
        OrpheusRuntime runtime = runtime();
        runtime.active().settings(SURVIVAL).setMaxDelaySeconds(3);
        runtime.active().settings(SURVIVAL).setMinDelaySeconds(2);
        // A 3 s maximum is 60 ticks at 20 ticks a second, and the play comes on the tick after,
        // giving 61. Likewise the 2 to 3 s window after a track ends gives 41 to 61.
        assertEquals(61, ticksUntilPlay(runtime)); // the initial delay is cut to the maximum
        for (int i = 0; i < 50; i++) {
            // Clearing playing makes the runtime see the track as ended, which starts the next
            // delay.
            backend.playing = false;
            int ticks = ticksUntilPlay(runtime);
            assertTrue(ticks >= 41 && ticks <= 61, "played after " + ticks + " ticks");
        }
    }

    @Test
    void switchingSituationsEndsTheTrackOnlyBetweenGameSituationsWhenAsked() {
        OrpheusRuntime runtime = runtime();
        runtime.tick(SURVIVAL, true);
        runtime.controller().playNow(a);
        runtime.tick(CREATIVE, false);
        runtime.tick(MAIN_MENU, true);
        runtime.tick(SURVIVAL, true);
        // Going to Creative with false, to the Main Menu and back to Survival left a playing, with
        // no stop recorded.
        assertEquals(List.of("play a"), backend.calls);
        runtime.tick(NETHER, true); // the Nether has no tracks: nothing follows at once
        assertEquals(List.of("play a", "stop"), backend.calls);
        assertEquals(Optional.empty(), runtime.nowPlaying());
    }

    @Test
    void aDisabledPresetOrUnmanagedSituationReleasesTheMusic() {
        OrpheusRuntime runtime = runtime();
        runtime.controller().playNow(a);
        runtime.active().setEnabled(false);
        // tick returns false when Orpheus does not take the music, and releasing it stops the
        // current track.
        assertFalse(runtime.tick(SURVIVAL, true));
        runtime.active().setEnabled(true);
        runtime.active().settings(SURVIVAL).setManaged(false);
        runtime.controller().playNow(a);
        assertFalse(runtime.tick(SURVIVAL, true));
        assertEquals(List.of("play a", "stop", "play a", "stop"), backend.calls);
        assertEquals(Optional.empty(), runtime.nowPlaying());
    }

    @Test
    void skipPreviousAndPlayNowFollowTheHistory() {
        OrpheusRuntime runtime = runtime();
        ContextSettings survival = runtime.active().settings(SURVIVAL);
        // With c unavailable only two tracks are usable, so even though a weighs ten times b, two
        // picks in a row are never the same.
        survival.setRepeatAvoidance(3); // of two tracks, only the last one played is avoided
        survival.setWeight("a", 10);
        survival.setWeight("b", 1);
        List<String> played = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            runtime.perform(SKIP);
            ticksUntilPlay(runtime);
            played.add(backend.last());
        }
        for (int i = 1; i < played.size(); i++) {
            assertNotEquals(played.get(i - 1), played.get(i), "repeated in " + played);
        }
        runtime.perform(PREVIOUS);
        // With played[6] playing, PREVIOUS stops it and plays played[5], the one before.
        assertEquals(List.of("stop", played.get(5)), backend.tail(2));
        runtime.perform(SKIP);
        // SKIP has stopped the music and nothing has played since, so PREVIOUS plays played[5]
        // again as the last one played.
        runtime.perform(PREVIOUS); // nothing playing: the last one played again
        assertEquals(played.get(5), backend.last());
        runtime.controller().playNow(c); // ignores availability and weights
        assertEquals(List.of("stop", "play c"), backend.tail(2));
    }

    @Test
    void pauseHoldsTheTrackUntilResumed() {
        OrpheusRuntime runtime = runtime();
        // Nothing is recorded for this press, since no track is playing.
        runtime.perform(TOGGLE_PAUSE); // nothing to pause
        runtime.controller().playNow(a);
        runtime.perform(TOGGLE_PAUSE);
        backend.playing = false;
        // While paused, a track that is not playing is not treated as ended: the runtime calls
        // hold and still reports that it has the music.
        assertTrue(runtime.tick(SURVIVAL, true));
        runtime.perform(OPEN_MENU);
        runtime.perform(TOGGLE_PAUSE);
        // OPEN_MENU adds no backend call.
        assertEquals(List.of("play a", "pause", "hold", "resume"), backend.calls);
        assertEquals(Optional.of(a), runtime.nowPlaying());
    }

    @Test
    void blacklistingTheCurrentTrackSavesThePresetAndSkips() {
        OrpheusRuntime runtime = runtime();
        runtime.controller().playNow(a);
        runtime.perform(BLACKLIST_CURRENT);
        assertEquals(List.of("play a", "stop"), backend.calls);
        // A second runtime over the same dir reads the blacklist from disk, which shows it was
        // saved; building it adds no backend call, so the next check still sees the first
        // runtime's play.
        assertTrue(new OrpheusRuntime(dir, catalog, track -> true, backend, Assertions::fail).active().isBlacklisted("a"));
        runtime.tick(SURVIVAL, true); // b is all that is left: a is blacklisted, c unavailable
        assertEquals("play b", backend.last());
    }

    @Test
    void aCutOffTrackIsReplayedOnceNotTwice() {
        OrpheusRuntime runtime = runtime();
        backend.abrupt = true;
        for (Track track : List.of(a, b)) {
            runtime.controller().playNow(track);
            for (int i = 0; i < 2; i++) {
                backend.playing = false;
                // The first end counts as a cut-off and is replayed; the second end is not
                // replayed, so nothing is playing afterwards.
                runtime.tick(SURVIVAL, true);
            }
            // b gets its own replay after a used one, so the single replay is allowed again for
            // each new track.
            assertEquals(List.of("play " + track.id(), "replay " + track.id()), backend.tail(2));
            assertEquals(Optional.empty(), runtime.nowPlaying());
        }
    }
}
