/*
 * Describes the situations that music can play in, each with a display label and a default minimum
 * and maximum delay in seconds. `translationKey()` derives a lookup key from the constant name.
 * `next()` and `previous()` step through the constants in declaration order and wrap around at
 * both ends. `fromEvent` turns a namespaced music event into a context.
 */
package com.github.sellerex.orpheus.core.model;

import java.util.Locale;
import java.util.Optional;

/**
 * A situation the player can be in. Each context has a display label and a
 * default delay range in seconds.
 */
public enum MusicContext {
    /**
     * Constructor arguments are the label, the minimum delay and the maximum delay, both in
     * seconds; BOSS and CREDITS default to a zero range.
     */
    MAIN_MENU("Main Menu", 1, 30),
    SURVIVAL("Survival", 600, 1200),
    CREATIVE("Creative", 60, 180),
    UNDERWATER("Underwater", 600, 1200),
    NETHER("Nether", 600, 1200),
    END("The End", 300, 1200),
    BOSS("Ender Dragon", 0, 0),
    CREDITS("Credits", 0, 0);

    /**
     * The namespace of vanilla resources and events.
     */
    public static final String VANILLA_NAMESPACE = "minecraft";

    private final String label;
    private final int defaultMinSeconds;
    private final int defaultMaxSeconds;

    MusicContext(String label, int defaultMinSeconds, int defaultMaxSeconds) {
        this.label = label;
        this.defaultMinSeconds = defaultMinSeconds;
        this.defaultMaxSeconds = defaultMaxSeconds;
    }

    public String label() {
        return this.label;
    }

    public String translationKey() {
        return "orpheus.context." + this.name().toLowerCase(Locale.ROOT);
    }

    public int defaultMinSeconds() {
        return this.defaultMinSeconds;
    }

    public int defaultMaxSeconds() {
        return this.defaultMaxSeconds;
    }

    public MusicContext next() {
        MusicContext[] values = values();
        // The modulo wraps around, so CREDITS (ordinal 7 of 8) gives (7 + 1) % 8 = 0, which is
        // MAIN_MENU.
        return values[(this.ordinal() + 1) % values.length];
    }

    public MusicContext previous() {
        MusicContext[] values = values();
        // Adding values.length keeps the operand non-negative, so MAIN_MENU gives (0 + 8 - 1) % 8
        // = 7, which is CREDITS.
        return values[(this.ordinal() + values.length - 1) % values.length];
    }

    /**
     * Maps a vanilla music event to its context. Events of other namespaces
     * and unknown vanilla events give an empty result.
     */
    public static Optional<MusicContext> fromEvent(String namespace, String path) {
        // A null namespace also gives empty because equals is called on the constant; the null
        // path check must come first, since a switch on a null string throws NullPointerException.
        if (!VANILLA_NAMESPACE.equals(namespace) || path == null) {
            return Optional.empty();
        }
        return switch (path) {
            case "music.menu" -> Optional.of(MAIN_MENU);
            case "music.creative" -> Optional.of(CREATIVE);
            case "music.under_water" -> Optional.of(UNDERWATER);
            case "music.end" -> Optional.of(END);
            case "music.dragon" -> Optional.of(BOSS);
            case "music.credits" -> Optional.of(CREDITS);
            case "music.game" -> Optional.of(SURVIVAL);
            default -> {
                // Prefix checks run only after no exact case matched, so "music.nether.x" gives
                // NETHER and "music.overworld.x" gives SURVIVAL.
                if (path.startsWith("music.nether.")) {
                    yield Optional.of(NETHER);
                }
                if (path.startsWith("music.overworld.")) {
                    yield Optional.of(SURVIVAL);
                }
                yield Optional.empty();
            }
        };
    }
}
