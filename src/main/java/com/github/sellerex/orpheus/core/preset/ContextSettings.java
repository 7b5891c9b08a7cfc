package com.github.sellerex.orpheus.core.preset;

import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackCatalog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The behaviour of one music context inside a preset: whether shuffle runs (managed), the cooldown
 * window between tracks, how many recent tracks to avoid repeating, and the tracks chosen for the
 * context with a relative priority weight each.
 *
 * <p>{@link #weights()} is an insertion-ordered map and doubles as the selection set.
 */
public final class ContextSettings {

    /** Allowed priority weight range; 1 least favoured, 10 most favoured. */
    public static final int MIN_WEIGHT = 1;
    public static final int MAX_WEIGHT = 10;
    public static final int DEFAULT_WEIGHT = 5;

    /** Upper bound for a single delay setting (one hour). */
    public static final int MAX_DELAY_SECONDS = 3600;

    /** Upper bound for how many recent tracks to avoid repeating. */
    public static final int MAX_REPEAT_AVOIDANCE = 20;

    /** Default for how many recent tracks to avoid repeating. */
    public static final int DEFAULT_REPEAT_AVOIDANCE = 3;

    private boolean managed = true;
    private int minDelaySeconds;
    private int maxDelaySeconds;
    private int repeatAvoidance = DEFAULT_REPEAT_AVOIDANCE;
    private final Map<String, Integer> weights = new LinkedHashMap<>();

    private ContextSettings() {
    }

    /**
     * Builds context settings pre-selected with the catalog's default tracks for the context
     * ({@link TrackCatalog#defaultsFor(MusicContext)}), at the default weight, managed on, with the
     * context's default delay window.
     */
    public static ContextSettings defaults(MusicContext context, TrackCatalog catalog) {
        ContextSettings settings = new ContextSettings();
        settings.minDelaySeconds = context.defaultMinSeconds();
        settings.maxDelaySeconds = context.defaultMaxSeconds();
        settings.resetTracks(context, catalog);
        return settings;
    }

    /**
     * Resets the context's track map to the catalog's default tracks for {@code context}
     * ({@link TrackCatalog#defaultsFor(MusicContext)}), at the default weight, while leaving the delay
     * window and the managed flag untouched.
     */
    public void resetTracks(MusicContext context, TrackCatalog catalog) {
        weights.clear();
        for (Track track : catalog.defaultsFor(context)) {
            weights.put(track.id(), DEFAULT_WEIGHT);
        }
    }

    public boolean managed() {
        return managed;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public int minDelaySeconds() {
        return minDelaySeconds;
    }

    public int maxDelaySeconds() {
        return maxDelaySeconds;
    }

    public void setMinDelaySeconds(int seconds) {
        this.minDelaySeconds = clamp(seconds, 0, MAX_DELAY_SECONDS);
        if (this.maxDelaySeconds < this.minDelaySeconds) {
            this.maxDelaySeconds = this.minDelaySeconds;
        }
    }

    public void setMaxDelaySeconds(int seconds) {
        this.maxDelaySeconds = clamp(seconds, 0, MAX_DELAY_SECONDS);
        if (this.minDelaySeconds > this.maxDelaySeconds) {
            this.minDelaySeconds = this.maxDelaySeconds;
        }
    }

    public int repeatAvoidance() {
        return repeatAvoidance;
    }

    public void setRepeatAvoidance(int count) {
        this.repeatAvoidance = clamp(count, 0, MAX_REPEAT_AVOIDANCE);
    }

    public boolean includes(String trackId) {
        return weights.containsKey(trackId);
    }

    /** Adds a track to the context at the default weight; no-op if it is already selected. */
    public void include(String trackId) {
        weights.putIfAbsent(trackId, DEFAULT_WEIGHT);
    }

    /** Removes a track from the context. */
    public void exclude(String trackId) {
        weights.remove(trackId);
    }

    /** Toggles a track's membership in the context and returns whether it is included after the call. */
    public boolean toggle(String trackId) {
        if (weights.containsKey(trackId)) {
            weights.remove(trackId);
            return false;
        }
        weights.put(trackId, DEFAULT_WEIGHT);
        return true;
    }

    /** Priority weight of a track, or {@code 0} if the track is not part of this context. */
    public int weight(String trackId) {
        return weights.getOrDefault(trackId, 0);
    }

    /** Sets a track's priority weight, clamped to [{@link #MIN_WEIGHT}, {@link #MAX_WEIGHT}]. */
    public void setWeight(String trackId, int weight) {
        this.weights.put(trackId, clamp(weight, MIN_WEIGHT, MAX_WEIGHT));
    }

    /** The context's selected tracks and their weights, in insertion order (read-only). */
    public Map<String, Integer> weights() {
        return Collections.unmodifiableMap(weights);
    }

    /** A deep copy of these settings. */
    public ContextSettings copy() {
        ContextSettings copy = new ContextSettings();
        copy.managed = this.managed;
        copy.minDelaySeconds = this.minDelaySeconds;
        copy.maxDelaySeconds = this.maxDelaySeconds;
        copy.repeatAvoidance = this.repeatAvoidance;
        copy.weights.putAll(this.weights);
        return copy;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
