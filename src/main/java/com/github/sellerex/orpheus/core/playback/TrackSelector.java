package com.github.sellerex.orpheus.core.playback;

import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackCatalog;
import com.github.sellerex.orpheus.core.preset.ContextSettings;
import com.github.sellerex.orpheus.core.preset.Preset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

/**
 * Selects a track according to a preset's weighted probabilities. It excludes
 * blacklisted tracks and applies repeat avoidance. Has no Minecraft dependency
 * and is thus unit testable.
 */
public final class TrackSelector {

    private final Random random;

    public TrackSelector(Random random) {
        this.random = random;
    }

    /**
     * Lists the tracks of this situation that are known, weighted above zero
     * and not blacklisted — in the settings' order.
     */
    public List<Track> candidates(Preset preset, MusicContext context, TrackCatalog catalog) {
        ContextSettings settings = preset.settings(context);
        List<Track> result = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : settings.weights().entrySet()) {
            if (entry.getValue() > 0 && !preset.isBlacklisted(entry.getKey())) {
                catalog.find(entry.getKey()).ifPresent(result::add);
            }
        }
        return result;
    }

    /**
     * Selects a track. Uses the weights of the situation and excludes tracks
     * that were played in the last {@code repeatAvoidance} plays of
     * {@code recent}. If nothing remains, the repeat avoidance is ignored.
     *
     * @return the selected track or empty, if nothing is usable
     */
    public Optional<Track> select(Preset preset, MusicContext context, TrackCatalog catalog, Collection<String> recent) {
        ContextSettings settings = preset.settings(context);
        List<Track> candidates = this.candidates(preset, context, catalog);
        if (candidates.isEmpty()) {
            return Optional.empty();
        }

        int avoid = Math.min(settings.repeatAvoidance(), candidates.size() - 1);
        Set<String> blocked = lastEntries(recent, avoid);

        List<Track> pool = new ArrayList<>();
        int totalWeight = 0;
        for (Track track : candidates) {
            if (blocked.contains(track.id())) {
                continue;
            }
            pool.add(track);
            totalWeight += settings.weight(track.id());
        }
        if (pool.isEmpty()) {
            // The repeat avoidance would block everything — play without it
            pool = candidates;
            totalWeight = 0;
            for (Track track : pool) {
                totalWeight += settings.weight(track.id());
            }
        }

        int roll = this.random.nextInt(totalWeight);
        for (Track track : pool) {
            roll -= settings.weight(track.id());
            if (roll < 0) {
                return Optional.of(track);
            }
        }
        // Unreachable with positive weights, but better a track than an exception
        return Optional.of(pool.get(pool.size() - 1));
    }

    private static Set<String> lastEntries(Collection<String> recent, int count) {
        Set<String> result = new HashSet<>();
        if (count <= 0) {
            return result;
        }
        List<String> list = new ArrayList<>(recent);
        for (int i = Math.max(0, list.size() - count); i < list.size(); i++) {
            result.add(list.get(i));
        }
        return result;
    }
}
