/*
 * Checks whether a track's sound file, sounds/<filePath>.ogg in the track's file namespace, is in
 * the client's current resources. Answers are cached by track id, and the whole cache is cleared
 * once more than a second has passed since the last clear.
 */
package com.github.sellerex.orpheus.client;

import com.github.sellerex.orpheus.core.model.Track;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Whether a track's sound file exists in the loaded resources. Results are cached for about a second.
 */
public final class TrackAvailability implements Predicate<Track> {
    private final Minecraft minecraft;
    private final Map<String, Boolean> cache = new HashMap<>();
    private static final long REMEMBER_NANOS = 1_000_000_000L;
    private long checkedAt;

    public TrackAvailability(Minecraft minecraft) {
        this.minecraft = minecraft;
        // Setting the start two seconds in the past makes the first test clear the cache and
        // restart the timer.
        this.checkedAt = System.nanoTime() - 2 * REMEMBER_NANOS;
    }

    @Override
    public synchronized boolean test(Track track) {
        ResourceManager current = minecraft.getResourceManager();
        long now = System.nanoTime();
        if (now - checkedAt > REMEMBER_NANOS) {
            cache.clear();
            checkedAt = now;
        }
        // The key is only the id, so tracks with the same id share one answer until the next
        // clear.
        return cache.computeIfAbsent(track.id(), id -> exists(current, track));
    }

    private static boolean exists(ResourceManager resources, Track track) {
        String path = "sounds/" + track.filePath() + ".ogg";
        return resources.getResource(Identifier.fromNamespaceAndPath(track.fileNamespace(), path)).isPresent();
    }
}
