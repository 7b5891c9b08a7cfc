package com.github.sellerex.orpheus.core.download;

import com.github.sellerex.orpheus.core.model.Track;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

/**
 * Prepares the folder for the tracks Mojang never shipped. We cannot fetch them, but a player who
 * owns them can drop the files into a pack and reload resources.
 */
public final class UnusedPack {

    /** Folder inside the pack that holds the unused tracks. */
    private static final String SONGS_PATH = "assets/orpheus/sounds/unused";

    private UnusedPack() {}

    /**
     * Creates the songs folder, a pack.mcmeta if none exists, and a README in the pack folder.
     *
     * @return the folder to copy files into
     */
    public static Path prepare(Path packDirectory, String packMetadata, Collection<Track> tracks)
            throws IOException {

        Path songsDirectory = packDirectory.resolve(SONGS_PATH);
        Files.createDirectories(songsDirectory);

        // pack.mcmeta must exist for the pack to be importable, but never overwrite the player's.
        Path metadata = packDirectory.resolve("pack.mcmeta");
        if (!Files.exists(metadata)) {
            Files.writeString(metadata, packMetadata, StandardCharsets.UTF_8);
        }
        Files.writeString(packDirectory.resolve("README.txt"), readme(tracks), StandardCharsets.UTF_8);
        return songsDirectory;
    }

    static String readme(Collection<Track> tracks) {
        int width = 0;
        for (Track track : tracks) {
            width = Math.max(width, fileName(track).length());
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Orpheus unused tracks\n");
        sb.append("=====================\n\n");
        sb.append("These songs were never added to Minecraft, so Orpheus cannot download them.\n");
        sb.append("If you own them (for example from the album), convert them to .ogg (Vorbis)\n");
        sb.append("and put the files into:\n\n    ").append(SONGS_PATH).append("/\n\n");
        sb.append("Use exactly these file names:\n\n");
        for (Track track : tracks) {
            String name = fileName(track);
            sb.append("    ").append(name);
            sb.append(" ".repeat(width - name.length() + 2)).append(track.title()).append('\n');
        }
        sb.append(
                "\nThen reload from the Unused Tracks page in Orpheus (or enable this resource "
                        + "pack).\n");
        return sb.toString();
    }

    private static String fileName(Track track) {
        String path = track.filePath();
        return path.substring(path.lastIndexOf('/') + 1) + ".ogg";
    }
}
