// Stand-in for Minecraft's PackRepository: the folder packs under resourcepacks/ (id file/<folder>), topmost first.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

public final class PackRepository {

    private final Path directory;
    private final Collection<String> available = new TreeSet<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(Path directory) {
        this.directory = directory;
    }

    /** Finds the folders that hold a pack.mcmeta, as the game does. */
    public void reload() {
        available.clear();
        try (Stream<Path> folders = Files.list(directory)) {
            folders.filter(folder -> Files.isRegularFile(folder.resolve("pack.mcmeta")))
                    .forEach(folder -> available.add("file/" + folder.getFileName()));
        } catch (IOException ignored) {
            // No resourcepacks folder yet: no packs.
        }
        selected.retainAll(available);
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available);
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        ids.stream().filter(available::contains).distinct().forEach(selected::add);
    }

    /** The assets folder of a selected pack. */
    public Path assets(String id) {
        return directory.resolve(id.substring("file/".length())).resolve("assets");
    }
}
