package com.github.sellerex.orpheus.core.model;

import java.util.List;
import java.util.Set;

/**
 * One music track of a source pack.
 *
 * @param id       resource id, for example {@code minecraft:cat} — unique
 *                 within a pack
 * @param event    the vanilla music event that plays the track
 * @param title    display title
 * @param artist   the artist, empty for unknown or own tracks
 * @param contexts the situations the track is meant for
 * @param aliases  older ids of this track
 */
public record Track(
        String id,
        String event,
        String title,
        String artist,
        String file,
        TrackKind kind,
        Set<MusicContext> contexts,
        List<String> aliases
) {

    public Track {
        contexts = Set.copyOf(contexts);
        aliases = List.copyOf(aliases);
    }

    public boolean hasArtist() {
        return !this.artist.isBlank();
    }

    /**
     * Whether the track is meant for the given context according to the
     * pack's curation.
     */
    public boolean defaultsTo(MusicContext context) {
        return this.contexts.contains(context);
    }

    /**
     * The namespace of the audio file; vanilla if the file has none.
     */
    public String fileNamespace() {
        int colon = this.file.indexOf(':');
        return colon < 0 ? MusicContext.VANILLA_NAMESPACE : this.file.substring(0, colon);
    }

    /**
     * The path of the audio file, without its namespace.
     */
    public String filePath() {
        int colon = this.file.indexOf(':');
        return colon < 0 ? this.file : this.file.substring(colon + 1);
    }

    /**
     * Whether the track can be downloaded: it must not be unused and its file
     * must be in the vanilla namespace.
     */
    public boolean isDownloadable() {
        return this.kind != TrackKind.UNUSED && this.fileNamespace().equals(MusicContext.VANILLA_NAMESPACE);
    }
}
