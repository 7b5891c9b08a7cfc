package com.github.sellerex.orpheus.core.playback;

import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackCatalog;
import com.github.sellerex.orpheus.core.preset.ContextSettings;
import com.github.sellerex.orpheus.core.preset.Preset;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.function.Supplier;

/**
 * The playback state machine. It steps the random delays and track
 * selection, and keeps track of the current track — independent of the sound
 * system, so it can be unit tested with a mock backend.
 *
 * <p>One {@link #tick(MusicContext, boolean)} per client tick decides:
 * if the track ended, start the delay; when the delay runs out, select a
 * track and play it via the backend.</p>
 */
public final class PlaybackController {

    private static final int TICKS_PER_SECOND = 20;

    /**
     * The delay before the first track, initially and after a reset.
     */
    private static final int INITIAL_DELAY_TICKS = 100;

    /**
     * How many played track ids the history keeps.
     */
    private static final int HISTORY_LIMIT = 64;

    private final PlaybackBackend backend;
    private final Supplier<Preset> presets;
    private final Supplier<TrackCatalog> catalog;
    private final TrackSelector selector;
    private final Random random;

    private final List<String> history = new ArrayList<>();
    private Track current;
    private MusicContext lastContext;
    private int delayTicks = INITIAL_DELAY_TICKS;
    private boolean paused;
    private boolean restartedAfterCut;
    private Runnable persistence = () -> {
    };

    public PlaybackController(PlaybackBackend backend, Supplier<Preset> presets,
                              Supplier<TrackCatalog> catalog, Random random) {
        this.backend = backend;
        this.presets = presets;
        this.catalog = catalog;
        this.random = random;
        this.selector = new TrackSelector(random);
    }

    /**
     * Sets the callback run when the preset must be saved (after blacklisting).
     */
    public void onPersist(Runnable persistence) {
        this.persistence = persistence;
    }

    /**
     * Advances playback by one tick.
     *
     * @param context        the current situation
     * @param replaceCurrent whether a running track ends when the situation
     *                       switches
     * @return whether Orpheus manages the music in this context
     */
    public boolean tick(MusicContext context, boolean replaceCurrent) {
        Preset preset = this.presets.get();
        ContextSettings settings = preset.settings(context);
        if (!preset.enabled() || !settings.managed()) {
            this.release();
            return false;
        }

        if (this.paused) {
            // The track stays where it was
            this.backend.hold();
            this.lastContext = context;
            return true;
        }

        if (this.current != null && !this.backend.isPlaying()) {
            if (this.backend.endedAbruptly() && !this.restartedAfterCut) {
                // A cut-off track is restarted once, not in a loop
                this.restartedAfterCut = true;
                this.backend.replay(this.current);
                this.lastContext = context;
                return true;
            }
            // The current track ended — start a new delay
            this.current = null;
            this.delayTicks = this.randomDelay(settings);
        }

        if (this.current != null && replaceCurrent && this.switchesSituation(context)) {
            // Switching between two distinct situations ends an ongoing track.
            // Switching from or to the main menu lets the track play out.
            this.backend.stop();
            this.current = null;
            this.delayTicks = this.random.nextInt(settings.minDelaySeconds() * TICKS_PER_SECOND / 2 + 1);
        }

        this.lastContext = context;
        if (this.current != null) {
            return true;
        }

        // Apply an immediately shortened maximum delay
        this.delayTicks = Math.min(this.delayTicks, settings.maxDelaySeconds() * TICKS_PER_SECOND);
        if (this.delayTicks-- > 0) {
            return true;
        }

        Optional<Track> selected = this.selector.select(preset, context, this.catalog.get(), this.history);
        if (selected.isPresent()) {
            this.start(selected.get());
        } else {
            this.delayTicks = this.randomDelay(settings);
        }
        return true;
    }

    /**
     * Ends all music from Orpheus.
     */
    public void idle() {
        this.release();
    }

    /**
     * Skips to the next track immediately.
     */
    public void skip() {
        if (this.current != null) {
            this.backend.stop();
            this.current = null;
        }
        this.paused = false;
        this.delayTicks = 0;
    }

    /**
     * Plays the previous track of the history again; without a current track,
     * the last one played.
     */
    public void previous() {
        int index = this.current != null ? this.history.size() - 2 : this.history.size() - 1;
        if (index < 0) {
            return;
        }
        Optional<Track> target = this.catalog.get().find(this.history.get(index));
        if (target.isEmpty()) {
            return;
        }
        // The history continues at the track being addressed
        this.history.subList(index, this.history.size()).clear();
        if (this.current != null) {
            this.backend.stop();
            this.current = null;
        }
        this.paused = false;
        this.start(target.get());
    }

    /**
     * Plays a track immediately, ignoring status and weights.
     */
    public void playNow(Track track) {
        if (this.current != null) {
            this.backend.stop();
            this.current = null;
        }
        this.paused = false;
        this.start(track);
    }

    /**
     * Takes the current track off the playlist and skips to the next track.
     *
     * @return whether a track was blacklisted
     */
    public boolean blacklistCurrent() {
        if (this.current == null) {
            return false;
        }
        this.presets.get().blacklist(this.current.id());
        this.persistence.run();
        this.skip();
        return true;
    }

    public void togglePause() {
        if (this.current == null) {
            return;
        }
        if (this.paused) {
            this.backend.resume();
            this.paused = false;
        } else {
            this.backend.pause();
            this.paused = true;
        }
    }

    public Optional<Track> currentTrack() {
        return Optional.ofNullable(this.current);
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Ends all music from Orpheus and resets the state.
     */
    public void reset() {
        if (this.current != null) {
            this.backend.stop();
        }
        this.current = null;
        this.paused = false;
        this.lastContext = null;
        this.delayTicks = INITIAL_DELAY_TICKS;
    }

    private boolean switchesSituation(MusicContext context) {
        return this.lastContext != null
                && this.lastContext != context
                && this.lastContext != MusicContext.MAIN_MENU
                && context != MusicContext.MAIN_MENU;
    }

    private void start(Track track) {
        this.backend.play(track);
        this.current = track;
        this.restartedAfterCut = false;
        this.history.add(track.id());
        if (this.history.size() > HISTORY_LIMIT) {
            this.history.subList(0, this.history.size() - HISTORY_LIMIT).clear();
        }
    }

    private void release() {
        if (this.current != null) {
            this.backend.stop();
            this.current = null;
        }
        this.paused = false;
        this.lastContext = null;
    }

    private int randomDelay(ContextSettings settings) {
        int min = settings.minDelaySeconds() * TICKS_PER_SECOND;
        int max = settings.maxDelaySeconds() * TICKS_PER_SECOND;
        return min + this.random.nextInt(Math.max(0, max - min) + 1);
    }
}
