// Stand-in for Minecraft's ResourceManager: the assets folders of the loaded packs, topmost first.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class ResourceManager {

    private final List<Path> assetRoots;

    public ResourceManager(List<Path> assetRoots) {
        this.assetRoots = assetRoots;
    }

    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(0));
    }

    /** Every pack's copy of a file, topmost first. */
    public List<Resource> getResourceStack(Identifier id) {
        // Unlike the game, whose stack runs from the lowest pack up to the topmost, this list
        // starts with the topmost pack.
        List<Resource> stack = new ArrayList<>();
        for (Path root : assetRoots) {
            Path file = root.resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                stack.add(new Resource(file));
            }
        }
        return stack;
    }

    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (Path root : assetRoots) {
            try (Stream<Path> folders = Files.list(root)) {
                folders.filter(Files::isDirectory).forEach(folder -> namespaces.add(folder.getFileName().toString()));
            } catch (IOException ignored) {
                // A pack without assets adds no namespace.
            }
        }
        return namespaces;
    }
}
