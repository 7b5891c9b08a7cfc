/*
 * Downloads sound files for a collection of tracks into a resource pack folder. `install` reads
 * the version manifest and resolves the latest release's asset index. It looks each track's sound
 * key up there, fetching the latest snapshot's index once as a fallback only when a key is
 * missing. Each found entry goes through `installOne`, which skips same-size files and otherwise
 * downloads by hash, checks SHA-1 and writes through a temporary file. Every JSON fetch first
 * passes `requireTrusted`, and the tallies come back as a `Report`.
 */
package com.github.sellerex.orpheus.core.download;

import com.github.sellerex.orpheus.core.model.Track;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HexFormat;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Downloads soundtrack files from Mojang's asset servers into a resource pack folder, using the
 * version manifest and asset index.
 */
public final class MusicPackInstaller {

    public static final String VERSION_MANIFEST =
            "https://piston-meta.mojang.com/mc/game/version_manifest_v2.json";
    public static final String ASSET_HOST = "https://resources.download.minecraft.net/";

    private static final String SOUND_KEY_PREFIX = "minecraft/sounds/";
    private static final String SOUND_PATH = "assets/minecraft/sounds/";

    private final HttpSource http;
    private final Path packDirectory;
    private final String packMetadata;
    private final Consumer<String> log;

    /**
     * Per-run tallies, one bucket per track. `hasProblems` ignores `alreadyPresent`, so a rerun
     * where every file exists reports no problems.
     */
    public record Report(int downloaded, int alreadyPresent, int notFound, int failed) {
        public boolean hasProblems() {
            return notFound > 0 || failed > 0;
        }
    }

    public MusicPackInstaller(
            HttpSource http, Path packDirectory, String packMetadata, Consumer<String> log) {
        this.http = http;
        // Normalised and absolute so the `startsWith` check in `installOne` compares against the
        // same form as each resolved destination.
        this.packDirectory = packDirectory.toAbsolutePath().normalize();
        this.packMetadata = packMetadata;
        this.log = log;
    }

    /** Installs the given tracks. Blocking. */
    public Report install(Collection<Track> tracks, ProgressListener progress)
            throws IOException {

        JsonObject manifest = fetchJson(VERSION_MANIFEST);
        JsonObject releaseAssets = fetchAssetObjects(manifest, "release");
        // The snapshot index is fetched lazily, at most once per run. `snapshotFetched` separates
        // "not tried yet" from "tried and got null", so a failed or skipped snapshot lookup is not
        // repeated for every later track.
        JsonObject snapshotAssets = null;
        boolean snapshotFetched = false;

        int downloaded = 0;
        int alreadyPresent = 0;
        int notFound = 0;
        int failed = 0;
        int done = 0;
        int total = tracks.size();

        for (Track track : tracks) {
            // For a track id "x" the key is "minecraft/sounds/x.ogg", the form used as keys of the
            // index's objects map.
            String key = SOUND_KEY_PREFIX + track.id() + ".ogg";
            JsonElement object = releaseAssets.get(key);

            if (object == null && !snapshotFetched) {
                snapshotFetched = true;
                snapshotAssets = fetchSnapshotObjects(manifest);
            }
            if (object == null && snapshotAssets != null) {
                object = snapshotAssets.get(key);
            }

            // An entry that exists but is not a JSON object is counted as not found, the same as a
            // missing key.
            if (object == null || !object.isJsonObject()) {
                notFound++;
                log.accept("Song not listed by Mojang: " + track.id());
            } else {
                try {
                    if (installOne(track, object.getAsJsonObject())) {
                        downloaded++;
                    } else {
                        alreadyPresent++;
                    }
                } catch (IOException | RuntimeException e) {
                    failed++;
                    log.accept("Could not download " + track.id() + ": " + e.getMessage());
                }
            }
            done++;
            // Called once per track, whatever the outcome, so `done` always reaches `total`.
            progress.update(done, total);
        }

        // If no file ended up present, `pack.mcmeta` is not written and the pack folder is not
        // created here.
        if (downloaded + alreadyPresent > 0) {
            Files.createDirectories(packDirectory);
            Files.writeString(packDirectory.resolve("pack.mcmeta"), packMetadata, StandardCharsets.UTF_8);
        }
        return new Report(downloaded, alreadyPresent, notFound, failed);
    }

    /**
     * Writes one file, unless it is already present and the right size. Returns {@code true} when
     * something was actually downloaded.
     */
    private boolean installOne(Track track, JsonObject object) throws IOException {
        // Lowercased so the string comparison with the lowercase hex from `sha1` matches.
        String hash = object.get("hash").getAsString().toLowerCase(Locale.ROOT);
        long size = object.get("size").getAsLong();
        Path destination =
                packDirectory.resolve(SOUND_PATH + track.id() + ".ogg").normalize();
        // A track id with ".." segments could normalise to a path outside the folder. It is
        // rejected here and counted as failed by `install`.
        if (!destination.startsWith(packDirectory)) {
            throw new IOException("Refusing to write outside the pack folder: " + track.id());
        }

        // Only the size is compared; an existing file of the listed size is kept without rehashing
        // its content.
        if (Files.isRegularFile(destination) && Files.size(destination) == size) {
            return false;
        }

        // Assets are addressed by their hash, under a folder named by its first two characters.
        // For example, hash "ab12…" gives ASSET_HOST + "ab/ab12…".
        byte[] bytes = http.get(ASSET_HOST + hash.substring(0, 2) + "/" + hash);
        if (!sha1(bytes).equals(hash)) {
            throw new IOException("Checksum mismatch");
        }

        Files.createDirectories(destination.getParent());
        // Writing to a sibling and then moving means the destination name only ever holds a fully
        // written, checksum-verified file.
        Path temporary = destination.resolveSibling(destination.getFileName() + ".tmp");
        Files.write(temporary, bytes);
        Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    private JsonObject fetchSnapshotObjects(JsonObject manifest) {
        JsonObject latest = manifest.getAsJsonObject("latest");
        // Returns null when no snapshot is listed or it equals the release, since its index would
        // repeat the release lookup.
        if (!latest.has("snapshot")
                || latest.get("snapshot").getAsString().equals(latest.get("release").getAsString())) {
            return null;
        }
        try {
            return fetchAssetObjects(manifest, "snapshot");
        } catch (IOException e) {
            // Snapshot-only songs are an optional extra. Carry on without them.
            log.accept("Could not read the latest snapshot: " + e.getMessage());
            return null;
        }
    }

    /**
     * Follows latest.<channel> to an id, then that id's entry in "versions" to a version JSON,
     * then its assetIndex URL to the index. The method throws IOException if the id is absent from
     * "versions".
     */
    private JsonObject fetchAssetObjects(JsonObject manifest, String channel) throws IOException {
        String version = manifest.getAsJsonObject("latest").get(channel).getAsString();
        String versionUrl = null;
        for (JsonElement element : manifest.getAsJsonArray("versions")) {
            JsonObject entry = element.getAsJsonObject();
            if (version.equals(entry.get("id").getAsString())) {
                versionUrl = entry.get("url").getAsString();
                break;
            }
        }
        if (versionUrl == null) {
            throw new IOException("Version " + version + " is missing from the version manifest");
        }
        JsonObject versionJson = fetchJson(versionUrl);
        String indexUrl =
                versionJson.getAsJsonObject("assetIndex").get("url").getAsString();
        JsonObject index = fetchJson(indexUrl);
        return index.getAsJsonObject("objects");
    }

    private JsonObject fetchJson(String url) throws IOException {
        requireTrusted(url);
        try {
            // Parse errors and non-object responses are wrapped as IOException, so callers deal
            // with one exception type.
            return JsonParser.parseString(new String(http.get(url), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Unexpected response from " + url, e);
        }
    }

    /** Only ever talk to Mojang, and only over a secure connection. */
    static void requireTrusted(String url) throws IOException {
        URI uri = URI.create(url);
        // A URL without a host becomes "", which matches none of the accepted hosts.
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        boolean trusted =
                host.equals("mojang.com")
                        || host.endsWith(".mojang.com")
                        || host.equals("minecraft.net")
                        || host.endsWith(".minecraft.net");
        if (!"https".equals(uri.getScheme()) || !trusted) {
            throw new IOException("Refusing to download from " + url);
        }
    }

    private static String sha1(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // SHA-1 exists in every JRE.
        }
    }

    /**
     * Receives the number of tracks handled so far, from 1 up to the collection size.
     */
    public interface ProgressListener {
        void update(int done, int total);
    }
}
