/*
 * Builds translatable text components for situations, track titles, the now-playing line,
 * durations and on/off labels. Every method is static and keeps no state.
 */
package com.github.sellerex.orpheus.client;

import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.Track;

import net.minecraft.network.chat.Component;

/**
 * Translatable text for situations, tracks, durations and on/off states, in one place.
 */
public final class Texts {
    private Texts() {
    }

    public static Component context(MusicContext context) {
        return Component.translatable(context.translationKey());
    }

    /**
     * The translated title of a track, falling back to the track's own title.
     */
    public static Component track(Track track) {
        // Slashes in the id become dots, so an id of a/b looks up orpheus.track.a.b. If that key
        // has no translation, the track's own title is shown.
        return Component.translatableWithFallback("orpheus.track." + track.id().replace('/', '.'), track.title());
    }

    public static Component nowPlaying(Track track) {
        if (track.hasArtist()) {
            return Component.translatable("orpheus.toast.description", track(track), track.artist());
        }
        return track(track);
    }

    public static Component duration(int seconds) {
        if (seconds < 60) {
            return Component.translatable("orpheus.time.seconds", seconds);
        }
        // For example, 125 seconds gives minutes 2 and rest 5, so the minutes_seconds key is used.
        // 120 seconds uses the minutes-only key, and 59 seconds stays in seconds.
        int minutes = seconds / 60;
        int rest = seconds % 60;
        if (rest == 0) {
            return Component.translatable("orpheus.time.minutes", minutes);
        }
        return Component.translatable("orpheus.time.minutes_seconds", minutes, rest);
    }

    public static Component onOff(boolean value) {
        return Component.translatable(value ? "orpheus.state.on" : "orpheus.state.off");
    }
}
