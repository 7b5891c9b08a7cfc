// Stand-in for Minecraft's Resource: one file of a pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Resource {

    private final Path file;

    Resource(Path file) {
        this.file = file;
    }

    public InputStream open() throws IOException {
        return Files.newInputStream(file);
    }

    public long size() {
        try {
            return Files.size(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
