/*
 * Holds an unmodifiable, insertion-ordered map of tracks keyed by id and a second map from each
 * alias to a track id; every instance is built through of, which fills both maps, while read
 * parses a JSON pack into tracks and hands them to of. Lookups pass the requested id through
 * canonicalId first, so an alias and the id it names find the same track.
 */
package com.github.sellerex.orpheus.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * The immutable set of available tracks. It resolves track aliases to their
 * current ids.
 */
public final class TrackCatalog {

    /**
     * Keyed by track id in the order the ids were first added; a repeated id replaces the earlier
     * track but keeps that earlier position.
     */
    private final Map<String, Track> tracks;
    /**
     * Alias to id; when two tracks declare the same alias, the later track wins.
     */
    private final Map<String, String> aliases;

    private TrackCatalog(Map<String, Track> tracks, Map<String, String> aliases) {
        this.tracks = tracks;
        this.aliases = aliases;
    }

    public static TrackCatalog of(Collection<Track> tracks) {
        Map<String, Track> byId = new LinkedHashMap<>();
        Map<String, String> aliases = new LinkedHashMap<>();
        // An alias equal to another track's id makes canonicalId redirect lookups of that id too.
        for (Track track : tracks) {
            byId.put(track.id(), track);
            for (String alias : track.aliases()) {
                aliases.put(alias, track.id());
            }
        }
        return new TrackCatalog(Collections.unmodifiableMap(byId), Collections.unmodifiableMap(aliases));
    }

    public static TrackCatalog empty() {
        return of(List.of());
    }

    /**
     * Reads the catalog from a JSON document with a {@code tracks} array.
     */
    public static TrackCatalog read(InputStream stream) throws IOException {
        // Closing the reader also closes the passed stream.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonObject doc = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray array = doc.getAsJsonArray("tracks");
            List<Track> tracks = new ArrayList<>();
            // Each entry needs id, event, title and a contexts array; artist falls back to an
            // empty string and kind to GAME, and a kind name outside TrackKind throws
            // IllegalArgumentException instead of being dropped like contexts.
            for (JsonElement element : array) {
                JsonObject obj = element.getAsJsonObject();
                EnumSet<MusicContext> contexts = EnumSet.noneOf(MusicContext.class);
                for (JsonElement entry : obj.getAsJsonArray("contexts")) {
                    try {
                        contexts.add(MusicContext.valueOf(entry.getAsString()));
                    } catch (IllegalArgumentException ignored) {
                        // an unknown context is dropped rather than failing the pack
                    }
                }
                String id = obj.get("id").getAsString();
                List<String> aliases = new ArrayList<>();
                if (obj.has("aliases")) {
                    for (JsonElement alias : obj.getAsJsonArray("aliases")) {
                        aliases.add(alias.getAsString());
                    }
                }
                tracks.add(new Track(
                        id,
                        obj.get("event").getAsString(),
                        obj.get("title").getAsString(),
                        obj.has("artist") ? obj.get("artist").getAsString() : "",
                        // The file defaults to the id
                        obj.has("file") ? obj.get("file").getAsString() : id,
                        obj.has("kind") ? TrackKind.valueOf(obj.get("kind").getAsString()) : TrackKind.GAME,
                        contexts,
                        aliases
                ));
            }
            return of(tracks);
        }
    }

    /**
     * An unmodifiable view in pack order.
     */
    public Collection<Track> all() {
        return this.tracks.values();
    }

    /**
     * The id is resolved through canonicalId first, so find of an alias returns the track it
     * points to.
     */
    public Optional<Track> find(String id) {
        return Optional.ofNullable(this.tracks.get(this.canonicalId(id)));
    }

    public boolean contains(String id) {
        return this.tracks.containsKey(this.canonicalId(id));
    }

    /**
     * Maps an id via its aliases to the current id. Ids that are no alias are
     * returned unchanged.
     */
    public String canonicalId(String id) {
        // Resolution is one step: with old mapped to new, canonicalId of old gives new, but if new
        // is itself an alias it is not followed further.
        return this.aliases.getOrDefault(id, id);
    }

    public int size() {
        return this.tracks.size();
    }

    /**
     * The tracks whose contexts include {@code context}, in pack order.
     */
    public List<Track> defaultsFor(MusicContext context) {
        // A new mutable list on each call.
        List<Track> result = new ArrayList<>();
        for (Track track : this.tracks.values()) {
            if (track.defaultsTo(context)) {
                result.add(track);
            }
        }
        return result;
    }

    /**
     * A catalog with the tracks selected by the predicate.
     */
    public TrackCatalog filter(Predicate<Track> predicate) {
        List<Track> kept = new ArrayList<>();
        for (Track track : this.tracks.values()) {
            if (predicate.test(track)) {
                kept.add(track);
            }
        }
        // Rebuilding through of keeps only the aliases of kept tracks, so an alias of a dropped
        // track no longer resolves and falls through unchanged.
        return of(kept);
    }
}
