/*
 * Tests PresetStore's name rules and JSON round trip, and OrpheusRuntime's switching, creation and
 * deletion of presets, all in a temporary folder. The catalog holds a and b for SURVIVAL, plus a
 * GAME track new whose alias list holds old, which tests the mapping of saved ids to current ones.
 * Each runtime() call builds a new runtime on the same folder, so a second call stands for a
 * restart reading presets/ and state.json.
 */
package com.github.sellerex.orpheus.core.preset;

import static com.github.sellerex.orpheus.core.Fixtures.track;
import static com.github.sellerex.orpheus.core.model.MusicContext.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.sellerex.orpheus.core.Fixtures;
import com.github.sellerex.orpheus.core.OrpheusRuntime;
import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackCatalog;
import com.github.sellerex.orpheus.core.model.TrackKind;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Presets on disk, and the runtime's switching, creating and deleting of them. */
class PresetStoreTest {

    @TempDir
    Path dir;

    /**
     * new lists old among its aliases, so old in saved files loads as new.
     */
    private final TrackCatalog catalog = TrackCatalog.of(List.of(track("a", SURVIVAL), track("b", SURVIVAL),
            new Track("new", "music.game", "New", "", "new", TrackKind.GAME, Set.of(), List.of("old"))));

    private OrpheusRuntime runtime() {
        // Assertions::fail is the last argument, so any call to that handler fails the test.
        return new OrpheusRuntime(dir, catalog, track -> true, new Fixtures.Backend(), Assertions::fail);
    }

    @Test
    void namesAreNormalizedAndSlugged() {
        // Runs of spaces and tabs collapse to one space and the ends are trimmed.
        assertEquals(Optional.of("My Epic Run"), PresetStore.normalize("  My \t Epic   Run "));
        assertEquals(Optional.of("x".repeat(24)), PresetStore.normalize("x".repeat(24)));
        // 24 characters pass and 25 fail. Null, empty and blank names fail, as do names with / or
        // dots, and non-ASCII letters like é.
        for (String bad : Arrays.asList(null, "", "   ", "x".repeat(25), "../etc", "Café")) {
            assertEquals(Optional.empty(), PresetStore.normalize(bad), bad);
        }
        // Letters are lowercased, spaces become underscores and hyphens stay: My Epic-Run 2
        // becomes my_epic-run_2.
        assertEquals("my_epic-run_2", PresetStore.slug("My Epic-Run 2"));
    }

    @Test
    void saveAndLoadKeepEveryField() throws IOException {
        Preset preset = Preset.defaults("My Run", catalog);
        preset.setEnabled(false);
        preset.setNowPlayingToast(false);
        preset.blacklist("b");
        preset.settings(SURVIVAL).exclude("a");
        ContextSettings nether = preset.settings(NETHER);
        nether.setManaged(false);
        nether.setMaxDelaySeconds(90);
        nether.setMinDelaySeconds(30);
        nether.setRepeatAvoidance(7);
        nether.setWeight("b", 9);
        nether.include("a");
        PresetStore store = new PresetStore(dir, catalog);
        store.save(preset);

        // The file name is the slug: My Run becomes my_run.json.
        assertTrue(Files.isRegularFile(dir.resolve("presets/my_run.json")));
        assertEquals(List.of("My Run"), store.names());
        Preset loaded = store.load("My Run");
        ContextSettings read = loaded.settings(NETHER);
        // Excluding a leaves only b in SURVIVAL, at weight 5. Blacklisting b does not remove it
        // from the weights.
        assertEquals(List.of(false, false, Set.of("b"), Map.of("b", 5)), List.of(loaded.enabled(),
                loaded.nowPlayingToast(), loaded.blacklisted(), loaded.settings(SURVIVAL).weights()));
        // include adds a at weight 5 beside b's saved 9, and the delays come back as set.
        assertEquals(List.of(false, 30, 90, 7, Map.of("b", 9, "a", 5)), List.of(read.managed(), read.minDelaySeconds(),
                read.maxDelaySeconds(), read.repeatAvoidance(), read.weights()));
    }

    @Test
    void theActivePresetSurvivesARestartAndACorruptOneFallsBackToTheSavedDefault() throws IOException {
        OrpheusRuntime runtime = runtime();
        runtime.active().blacklist("a");
        assertTrue(runtime.createFromActive("Night")); // saves Default with its blacklist too
        // A new runtime reopens Night, the active preset at the last save.
        assertEquals("Night", runtime().active().name());
        Files.writeString(dir.resolve("presets/night.json"), "{not json");
        OrpheusRuntime restarted = runtime();
        // With Night unreadable, the runtime falls back to Default as saved, so a is still
        // blacklisted.
        assertEquals("Default", restarted.active().name());
        assertEquals(Set.of("a"), restarted.active().blacklisted());
        Files.delete(dir.resolve("state.json"));
        // Without state.json the runtime still opens the saved Default.
        assertEquals(Set.of("a"), runtime().active().blacklisted());
        assertEquals(Set.of("a"), new PresetStore(dir, catalog).load("Default").blacklisted());

        Files.writeString(dir.resolve("presets/default.json"), "{not json");
        // With default.json unreadable too, both the runtime and load give a fresh Default instead
        // of throwing.
        assertEquals(Set.of(), runtime().active().blacklisted());
        assertEquals(Set.of(), new PresetStore(dir, catalog).load("Default").blacklisted());
    }

    @Test
    void savedAliasesLoadUnderTheCurrentIdKeepingTheHigherWeight() throws IOException {
        Files.createDirectories(dir.resolve("presets"));
        // old and new both appear, with 9 and 3 in opposite orders, so the result must not depend
        // on order.
        Files.writeString(dir.resolve("presets/old.json"), """
                {"name": "Old", "blacklist": ["old"], "contexts": {
                  "SURVIVAL": {"tracks": {"old": 9, "new": 3}},
                  "NETHER": {"tracks": {"new": 3, "old": 9}}}}""");
        Preset preset = new PresetStore(dir, catalog).load("Old");
        assertEquals(Set.of("new"), preset.blacklisted());
        for (MusicContext context : List.of(SURVIVAL, NETHER)) {
            // Both entries merge into new at 9, the higher weight, whichever came first.
            assertEquals(Map.of("new", 9), preset.settings(context).weights(), context.name());
        }
    }

    @Test
    void switchingCreatingAndDeletingPresets() throws IOException {
        OrpheusRuntime runtime = runtime();
        runtime.active().blacklist("a");
        // The name is normalized, so "  Copy " creates Copy.
        assertTrue(runtime.createFromActive("  Copy "));
        assertEquals("Copy", runtime.active().name());
        assertTrue(runtime.active().isBlacklisted("a"));
        runtime.active().setEnabled(false);
        assertTrue(runtime.switchTo("Default")); // saves Copy as it leaves it
        assertFalse(new PresetStore(dir, catalog).load("Copy").enabled());
        // An unknown name returns false.
        assertFalse(runtime.switchTo("Missing"));

        // createDefault starts from defaults, so a is no longer blacklisted.
        assertTrue(runtime.createDefault("Fresh"));
        assertFalse(runtime.active().isBlacklisted("a"));
        // copy differs from Copy only in case and is refused. Bad/Name fails normalization, and a
        // blank name is refused.
        for (String bad : List.of("copy", "Bad/Name", " ")) {
            assertFalse(runtime.createDefault(bad), bad);
            assertFalse(runtime.createFromActive(bad), bad);
        }
        assertEquals("Fresh", runtime.active().name());
        // Names are listed sorted.
        assertEquals(List.of("Copy", "Default", "Fresh"), runtime.presetNames());

        assertTrue(runtime.deletePreset("Fresh")); // the active one: another takes its place
        assertEquals("Copy", runtime.active().name());
        // A restarted runtime also opens Copy.
        assertEquals("Copy", runtime().active().name());
        assertTrue(runtime.deletePreset("Default"));
        assertFalse(runtime.deletePreset("Copy")); // the last one stays
    }
}
