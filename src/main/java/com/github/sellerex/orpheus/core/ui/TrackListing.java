package com.github.sellerex.orpheus.core.ui;

import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackCatalog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stable display ordering for track collections.
 */
public final class TrackListing {

    private TrackListing() {
    }

    /**
     * Sorts tracks by title, case-insensitively, with identifier tie-breaking.
     *
     * @param catalog catalog containing tracks to display
     * @return new sorted track list
     */
    public static List<Track> sorted(TrackCatalog catalog) {
        List<Track> tracks = new ArrayList<>(catalog.all());
        tracks.sort(Comparator.comparing(Track::title, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(Track::id));
        return tracks;
    }
}
