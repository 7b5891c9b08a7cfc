package com.github.sellerex.orpheus.core.preset;

import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.TrackCatalog;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The player's full shuffle configuration: master on/off, a now-playing toast toggle, a global track
 * blacklist, and {@link ContextSettings} for every {@link MusicContext}.
 *
 * <p>The {@link #name()} is immutable; {@link #copyAs} creates a copy under a new name.
 */
public final class Preset {

    private final String name;
    private boolean enabled = true;
    private boolean nowPlayingToast = true;
    private final Map<MusicContext, ContextSettings> contexts = new EnumMap<>(MusicContext.class);
    private final Set<String> blacklist = new LinkedHashSet<>();

    private Preset(String name) {
        this.name = name;
    }

    /** Builds a preset with default {@link ContextSettings} for every {@link MusicContext}. */
    public static Preset defaults(String name, TrackCatalog catalog) {
        Preset preset = new Preset(name);
        for (MusicContext context : MusicContext.values()) {
            preset.contexts.put(context, ContextSettings.defaults(context, catalog));
        }
        return preset;
    }

    public String name() {
        return name;
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean nowPlayingToast() {
        return nowPlayingToast;
    }

    public void setNowPlayingToast(boolean nowPlayingToast) {
        this.nowPlayingToast = nowPlayingToast;
    }

    public ContextSettings settings(MusicContext context) {
        return contexts.get(context);
    }

    /** Replaces a context's settings wholesale. */
    public void replaceSettings(MusicContext context, ContextSettings settings) {
        contexts.put(context, settings);
    }

    /** Whether a track is excluded from shuffle everywhere, regardless of context. */
    public boolean isBlacklisted(String trackId) {
        return blacklist.contains(trackId);
    }

    public void blacklist(String trackId) {
        blacklist.add(trackId);
    }

    public void unblacklist(String trackId) {
        blacklist.remove(trackId);
    }

    /** Toggles a track's global blacklist status and returns whether it is listed after the call. */
    public boolean toggleBlacklist(String trackId) {
        if (blacklist.remove(trackId)) {
            return false;
        }
        blacklist.add(trackId);
        return true;
    }

    public Set<String> blacklisted() {
        return Collections.unmodifiableSet(blacklist);
    }

    /** A copy of every setting under a different name. */
    public Preset copyAs(String newName) {
        Preset copy = new Preset(newName);
        copy.enabled = this.enabled;
        copy.nowPlayingToast = this.nowPlayingToast;
        for (Map.Entry<MusicContext, ContextSettings> entry : contexts.entrySet()) {
            copy.contexts.put(entry.getKey(), entry.getValue().copy());
        }
        copy.blacklist.addAll(this.blacklist);
        return copy;
    }
}
