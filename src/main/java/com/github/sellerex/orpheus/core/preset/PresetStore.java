package com.github.sellerex.orpheus.core.preset;

import com.github.sellerex.orpheus.core.model.TrackCatalog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Owns the on-disk layout for presets and the active pointer, atomically. All paths live under a single
 * root:
 *
 * <pre>
 *   root/presets/&lt;slug&gt;.json    one preset per file, slug = lowercased, spaces→_ ("My Epic Run" → my_epic_run.json)
 *   root/state.json                 {"active":"&lt;name&gt;"} pointing at the preset loaded on startup
 * </pre>
 *
 * <p>Presets are referenced by name; the slug keeps file names filesystem-portable while the enforced name
 * shape remains the limited {@code [A-Za-z0-9 _-]} case-preserving set (max {@link #MAX_NAME_LENGTH}).
 *
 * <p>Pure Java + Gson: no Minecraft or NeoForge types, so it is unit-testable headless.
 */
public final class PresetStore {

    public static final String DEFAULT_NAME = "Default";
    /** Maximum length of a normalized preset name. */
    public static final int MAX_NAME_LENGTH = 24;

    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9 _-]+");

    private static final String PRESET_DIRECTORY = "presets";
    private static final String STATE_FILE = "state.json";
    private static final String EXTENSION = ".json";

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final Path root;
    private final TrackCatalog catalog;

    public PresetStore(Path root, TrackCatalog catalog) {
        this.root = root;
        this.catalog = catalog;
    }

    /**
     * Normalizes a raw, player-typed preset name, or returns empty if it is unusable: trims and collapses
     * whitespace, then enforces a name shape of [A-Za-z0-9 _-] and length, rejecting empty, over-long, or
     * disallowed-character names.
     */
    public static Optional<String> normalize(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Whitespace is collapsed before the length check, so "  My   Run " becomes "My Run" and
        // counts as 6 characters. Tabs and newlines also become single spaces.
        String name = raw.trim().replaceAll("\\s+", " ");
        // A name that is blank after trimming is rejected here, as is any name over 24 characters.
        if (name.isEmpty() || name.length() > MAX_NAME_LENGTH || !VALID_NAME.matcher(name).matches()) {
            return Optional.empty();
        }
        return Optional.of(name);
    }

    /**
     * Derives the file slug from a preset name: lowercase with each space replaced by an underscore.
     *
     * <p>Because {@link #normalize} enforces the shape {@code [A-Za-z0-9 _-]}, every valid name's slug is
     * filesystem-portable (alnum, {@code -}, {@code _}), so there is no further escaping.
     */
    public static String slug(String name) {
        // Names that differ only by case, or by a space versus an underscore, give the same slug
        // and so share one file. For example "My Run" and "my_run" both map to my_run.json.
        return name.toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /** All preset names on disk, sorted. Names are the human-facing labels stored inside each file. */
    public List<String> names() {
        List<String> names = new ArrayList<>();
        Path directory = root.resolve(PRESET_DIRECTORY);
        if (!Files.isDirectory(directory)) {
            return names;
        }
        try (Stream<Path> files = Files.list(directory)) {
            files.filter(file -> file.getFileName().toString().endsWith(EXTENSION)).sorted()
                    .forEach(file -> names.add(readName(file)));
        } catch (IOException ignored) {
            // An unreadable presets directory yields whatever names were collected so far.
            return names;
        }
        // The final order is case-insensitive, so "alpha" sorts before "Beta".
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** Whether a preset file exists for this name. */
    public boolean exists(String name) {
        return Files.isRegularFile(fileFor(name));
    }

    /** Loads the preset with the given name. Throws if it is missing or malformed. */
    public Preset load(String name) throws IOException {
        Path file = fileFor(name);
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // A JSON value that is not an object throws here; load() lets that propagate to the
            // caller.
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return PresetCodec.decode(json, name, catalog);
        }
    }

    /** Persists a preset atomically under its name, overwriting any existing file. */
    public void save(Preset preset) throws IOException {
        write(fileFor(preset.name()), PresetCodec.encode(preset));
    }

    /** Deletes a preset file. Returns whether anything was removed. */
    public boolean delete(String name) throws IOException {
        return Files.deleteIfExists(fileFor(name));
    }

    /** The name of the preset to load on startup, if a valid pointer has been written. */
    public Optional<String> activeName() {
        Path file = root.resolve(STATE_FILE);
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // A state object without "active" counts as no pointer. A value that is not a string
            // throws and is caught below as corrupt.
            if (json.has("active")) {
                return Optional.of(json.get("active").getAsString());
            }
        } catch (IOException | RuntimeException ignored) {
            // A corrupt pointer is treated as absent; loadActive falls back to the Default preset.
            return Optional.empty();
        }
        return Optional.empty();
    }

    /** Records which preset is active so it loads on startup. */
    public void setActiveName(String name) throws IOException {
        JsonObject state = new JsonObject();
        state.addProperty("active", name);
        write(root.resolve(STATE_FILE), state);
    }

    /**
     * Loads the active preset, falling back to {@value #DEFAULT_NAME} when no valid pointer or preset file
     * exists. A saved Default preset is kept; only when it is missing or corrupt too does this degrade to a
     * fresh default preset written to disk.
     */
    public Preset loadActive() throws IOException {
        Optional<String> active = activeName();
        // A pointer to a preset with no file goes straight to the Default fallback instead of
        // throwing.
        if (active.isPresent() && exists(active.get())) {
            try {
                return load(active.get());
            } catch (IOException | RuntimeException ignored) {
                // Corrupt preset file: degrade to the Default preset rather than failing startup.
                return createDefault();
            }
        }
        return createDefault();
    }

    private Preset createDefault() throws IOException {
        if (exists(DEFAULT_NAME)) {
            try {
                Preset saved = load(DEFAULT_NAME);
                // The pointer is moved to Default so later startups load it directly instead of
                // repeating this fallback.
                setActiveName(saved.name());
                return saved;
            } catch (IOException | RuntimeException ignored) {
                // A corrupt Default file is replaced by fresh defaults below.
            }
        }
        // This is reached when there is no Default file, or when the existing one fails to load.
        // It then overwrites any corrupt Default file.
        Preset preset = Preset.defaults(DEFAULT_NAME, catalog);
        save(preset);
        setActiveName(preset.name());
        return preset;
    }

    private Path fileFor(String name) {
        return root.resolve(PRESET_DIRECTORY).resolve(slug(name) + EXTENSION);
    }

    private String readName(Path file) {
        String fallback = file.getFileName().toString();
        // The fallback is the slug, not the original name: my_epic_run.json gives "my_epic_run".
        fallback = fallback.substring(0, fallback.length() - EXTENSION.length());
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("name")) {
                return json.get("name").getAsString();
            }
        } catch (IOException | RuntimeException ignored) {
            // Unreadable preset falls back to its filename as the label.
        }
        return fallback;
    }

    private void write(Path target, JsonObject json) throws IOException {
        // On the first save the presets directory may not exist yet.
        Files.createDirectories(target.getParent());
        // The temp file sits beside the target, for example state.json.tmp, so the move stays
        // within one directory. Its name ends in .tmp, so names() never lists it as a preset.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            gson.toJson(json, writer);
        }
        try {
            // Readers see either the old file or the complete new one, never a half-written one.
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            // Some filesystems cannot move atomically; in that case this still replaces the
            // target, but without the atomic guarantee.
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
