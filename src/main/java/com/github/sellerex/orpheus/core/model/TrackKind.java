package com.github.sellerex.orpheus.core.model;

import java.util.Locale;

/**
 * The role of a track in its source game, decided by the pack.
 */
public enum TrackKind {

    /**
     * A regular track of the game.
     */
    GAME,

    /**
     * Ships in the game files, but is not played.
     */
    UNUSED,

    /**
     * A music disc track.
     */
    DISC;

    public String translationKey() {
        // Built from the constant name, e.g. DISC gives "orpheus.kind.disc".
        return "orpheus.kind." + this.name().toLowerCase(Locale.ROOT);
    }

    public TrackKind next() {
        TrackKind[] values = values();
        // Wraps in declaration order, so DISC is followed by GAME.
        return values[(this.ordinal() + 1) % values.length];
    }
}
