// Stand-in for Minecraft's Options: the key mappings and the selected resource packs, kept in options.txt.
package net.minecraft.client;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.repository.PackRepository;

public final class Options {

    private static final String PACKS = "resourcePacks:";

    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final List<String> resourcePacks = new ArrayList<>();
    private final Minecraft minecraft;
    private final Path file;

    Options(Minecraft minecraft, Path file) {
        this.minecraft = minecraft;
        this.file = file;
        try {
            // Only the resourcePacks line is read back, and key lines are written but ignored on
            // load, while Minecraft's options.txt restores key bindings and every other setting.
            for (String line : Files.isRegularFile(file) ? Files.readAllLines(file) : List.<String>of()) {
                if (line.startsWith(PACKS)) {
                    JsonParser.parseString(line.substring(PACKS.length())).getAsJsonArray()
                            .forEach(pack -> resourcePacks.add(pack.getAsString()));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Keeps the repository's selection and reloads the resources. */
    public void updateResourcePacks(PackRepository repository) {
        resourcePacks.clear();
        resourcePacks.addAll(repository.getSelectedIds());
        save();
        minecraft.reloadResourcePacks();
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        lines.add(PACKS + new Gson().toJson(resourcePacks));
        for (KeyMapping mapping : keyMappings) {
            // Keys are saved as numeric codes here, while Minecraft writes key names such as
            // key.keyboard.w.
            lines.add("key_" + mapping.getName() + ":" + mapping.getKey());
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
