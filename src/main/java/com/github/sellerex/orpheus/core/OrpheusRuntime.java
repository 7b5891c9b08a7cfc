/*
 * Holds the preset store, track catalog, availability filter and active preset, and wires them
 * into a playback controller that reads the active preset and the filtered catalog through
 * suppliers. Because of those suppliers, replacing the active preset takes effect on the
 * controller's next call without rebuilding it. Preset changes follow one order: save the current
 * preset, write or load the new one, record its name as active in the store, then replace the
 * field and reset the controller. Failures go to the errors consumer and the action returns false
 * instead of throwing. A static slot lets other code reach one installed runtime.
 */
package com.github.sellerex.orpheus.core;

import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackCatalog;
import com.github.sellerex.orpheus.core.playback.PlaybackAction;
import com.github.sellerex.orpheus.core.playback.PlaybackBackend;
import com.github.sellerex.orpheus.core.playback.PlaybackController;
import com.github.sellerex.orpheus.core.preset.Preset;
import com.github.sellerex.orpheus.core.preset.PresetStore;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The long-lived core of the mod: preset store, availability filter, active preset and playback
 * controller.
 */
public final class OrpheusRuntime {

    /**
     * Null until install is called, so current() returns an empty Optional before then.
     */
    private static OrpheusRuntime instance;

    private final PresetStore store;
    private final TrackCatalog catalog;
    private final Predicate<Track> availability;
    private final PlaybackController controller;
    private final Consumer<String> errors;
    private Preset active;

    public OrpheusRuntime(
            Path root,
            TrackCatalog catalog,
            Predicate<Track> availability,
            PlaybackBackend backend,
            Consumer<String> errors) {
        this.store = new PresetStore(root, catalog);
        this.catalog = catalog;
        this.availability = availability;
        this.errors = errors;
        // Must run after errors and catalog are assigned, since loadInitial reports through errors
        // and builds its fallback from catalog.
        this.active = loadInitial();
        this.controller =
                new PlaybackController(backend, () -> active, this::selectable, new Random());
        // The controller calls back into saveActive whenever it wants the active preset written
        // out.
        this.controller.onPersist(this::saveActive);
    }

    public static void install(OrpheusRuntime runtime) {
        instance = runtime;
    }

    public static Optional<OrpheusRuntime> current() {
        return Optional.ofNullable(instance);
    }

    // --- Read state used by the GUI. ---

    public TrackCatalog catalog() {
        return catalog;
    }

    public boolean isAvailable(Track track) {
        return availability.test(track);
    }

    public TrackCatalog selectable() {
        // Builds a fresh filtered catalog on each call, so a change in what the predicate accepts
        // shows up immediately.
        return catalog.filter(availability);
    }

    public Preset active() {
        return active;
    }

    public PlaybackController controller() {
        return controller;
    }

    public List<String> presetNames() {
        return store.names();
    }

    // --- Actions. ---

    /** Drives one playback tick. */
    public boolean tick(MusicContext context, boolean replaceCurrent) {
        return controller.tick(context, replaceCurrent);
    }

    public void perform(PlaybackAction action) {
        switch (action) {
            case TOGGLE_PAUSE -> controller.togglePause();
            case SKIP -> controller.skip();
            case PREVIOUS -> controller.previous();
            case BLACKLIST_CURRENT -> controller.blacklistCurrent();
            // Any other action is ignored.
            default -> {}
        }
    }

    /** Persists the active preset. */
    public void saveActive() {
        try {
            store.save(active);
        } catch (IOException e) {
            // The error is reported, not rethrown, so callers that save before switching carry on
            // even when this save fails.
            errors.accept("Could not save preset " + active.name() + ": " + e.getMessage());
        }
    }

    /** Switches to a preset by name. Saves the one we are leaving first. */
    public boolean switchTo(String name) {
        // An unknown name returns false without saving or touching the controller.
        if (!store.exists(name)) {
            return false;
        }
        try {
            saveActive();
            Preset loaded = store.load(name);
            store.setActiveName(loaded.name());
            // The field is assigned only after load and setActiveName succeed, so a failure leaves
            // the previous preset active.
            active = loaded;
            controller.reset();
            return true;
        } catch (IOException | RuntimeException e) {
            errors.accept("Could not load preset " + name + ": " + e.getMessage());
            return false;
        }
    }

    /** Creates a preset that starts as a copy of the active one, and switches to it. */
    public boolean createFromActive(String rawName) {
        Optional<String> name = PresetStore.normalize(rawName);
        // An empty normalized name or one already in the store is rejected, so an existing preset
        // is never overwritten here.
        if (name.isEmpty() || store.exists(name.get())) {
            return false;
        }
        saveActive();
        Preset copy = active.copyAs(name.get());
        try {
            store.save(copy);
            store.setActiveName(copy.name());
        } catch (IOException e) {
            errors.accept("Could not create preset " + name.get() + ": " + e.getMessage());
            return false;
        }
        // Reached only after both store writes succeed; on failure the previous preset stays
        // active.
        active = copy;
        controller.reset();
        return true;
    }

    /** Creates a preset with the default objectives and switches to it. */
    public boolean createDefault(String rawName) {
        Optional<String> name = PresetStore.normalize(rawName);
        if (name.isEmpty() || store.exists(name.get())) {
            return false;
        }
        saveActive();
        Preset fresh = Preset.defaults(name.get(), catalog);
        try {
            store.save(fresh);
            store.setActiveName(fresh.name());
        } catch (IOException e) {
            errors.accept("Could not create preset " + name.get() + ": " + e.getMessage());
            return false;
        }
        active = fresh;
        controller.reset();
        return true;
    }

    /** Deletes a preset, unless it is the only one left. */
    public boolean deletePreset(String name) {
        // Keeps at least one preset: with a single stored name the call returns false.
        if (store.names().size() <= 1) {
            return false;
        }
        try {
            // Checked before deleting, case-insensitively, so deleting "Main" while "main" is
            // active still counts as the active one.
            boolean wasActive = name.equalsIgnoreCase(active.name());
            if (!store.delete(name)) {
                return false;
            }
            if (wasActive) {
                // At least one name remains, since there were two or more before the delete, so
                // index 0 exists.
                String fallback = store.names().get(0);
                active = store.load(fallback);
                store.setActiveName(fallback);
                controller.reset();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            errors.accept("Could not delete preset " + name + ": " + e.getMessage());
            return false;
        }
    }

    public Optional<Track> nowPlaying() {
        return controller.currentTrack();
    }

    private Preset loadInitial() {
        try {
            return store.loadActive();
        } catch (IOException e) {
            errors.accept("Could not load presets: " + e.getMessage());
            // The fallback lives only in memory under the default name until something calls
            // saveActive.
            return Preset.defaults(PresetStore.DEFAULT_NAME, catalog);
        }
    }
}
