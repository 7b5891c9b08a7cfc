/*
 * Checks the music pack download against fake version manifest, version, asset index and asset
 * URLs held in an in-memory map. An HttpSource lambda reads that map and throws IOException for
 * any URL not in it. publish builds the manifest → version file → asset index chain for release
 * 1.0 and snapshot 1.1. asset derives each index entry's hash and size from one string while
 * serving another, and install runs MusicPackInstaller over the map in the temporary folder. Other
 * tests cover requireTrusted, UnusedPack.prepare and UrlHttpSource against a local HttpServer.
 */
package com.github.sellerex.orpheus.core.download;

import static com.github.sellerex.orpheus.core.Fixtures.track;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.github.sellerex.orpheus.core.download.MusicPackInstaller.Report;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackKind;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The song download against a fake Mojang, the unused-tracks folder, and the real HTTP source. */
class DownloadTest {

    /**
     * Host of the fake version files and indexes. It is https, because an http index URL makes
     * install throw (see the second test).
     */
    private static final String META = "https://piston-meta.mojang.com/";
    private static final String PACK_META = "{}";

    @TempDir
    Path dir;

    /**
     * URL to response body. install's HttpSource reads only this map, so each test fills it
     * through serve before installing.
     */
    private final Map<String, byte[]> web = new HashMap<>();

    /** Serves a body; single quotes stand for double quotes. */
    private void serve(String url, String body) {
        // Bodies are stored as UTF-8 bytes, and serving a URL again replaces its earlier body, as
        // the second test does for v/1.0.
        web.put(url, body.replace('\'', '"').getBytes(UTF_8));
    }

    /** Serves {@code served} where the index entry for {@code listed} points, and returns that entry. */
    private String asset(String id, String listed, String served) throws Exception {
        byte[] bytes = listed.getBytes(UTF_8);
        // The served path is ASSET_HOST plus the first two hex digits of the SHA-1 of listed, a
        // slash and the full hash. A different served body then no longer matches the index; for
        // bad, good and evil are both 4 bytes, so only the hash differs.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
        serve(MusicPackInstaller.ASSET_HOST + hash.substring(0, 2) + "/" + hash, served);
        // The key is minecraft/sounds/<id>.ogg, and the size is the byte length of listed.
        return "'minecraft/sounds/" + id + ".ogg': {'hash': '" + hash + "', 'size': " + bytes.length + "}";
    }

    /** Publishes release 1.0 and snapshot 1.1 with these asset index entries. */
    private void publish(String releaseEntries, String snapshotEntries) {
        // Both latest ids name versions in the list, and each version file points to its own
        // index, so release and snapshot can list different songs.
        serve(MusicPackInstaller.VERSION_MANIFEST, "{'latest': {'release': '1.0', 'snapshot': '1.1'}, 'versions': ["
                + "{'id': '1.1', 'url': '" + META + "v/1.1'}, {'id': '1.0', 'url': '" + META + "v/1.0'}]}");
        for (String version : List.of("1.0", "1.1")) {
            serve(META + "v/" + version, "{'assetIndex': {'url': '" + META + "i/" + version + "'}}");
        }
        serve(META + "i/1.0", "{'objects': {" + releaseEntries + "}}");
        serve(META + "i/1.1", "{'objects': {" + snapshotEntries + "}}");
    }

    private Report install(String... ids) throws IOException {
        // A URL missing from the map fails with "404 " and the URL, like a missing download.
        HttpSource http = url -> Optional.ofNullable(web.get(url)).orElseThrow(() -> new IOException("404 " + url));
        // Log messages and progress callbacks are discarded, and each id becomes a track through
        // Fixtures.track.
        return new MusicPackInstaller(http, dir, PACK_META, message -> { })
                .install(Stream.of(ids).map(id -> track(id)).toList(), (done, total) -> { });
    }

    @Test
    void installsVerifiedSongsFromReleaseAndSnapshot() throws Exception {
        // The release index lists a, here and bad; the snapshot index lists snap; none is in
        // neither.
        publish(String.join(",", asset("music/a", "AAA", "AAA"), asset("music/here", "HERE", "HERE"),
                asset("music/bad", "good", "evil")), asset("music/snap", "SNAP", "SNAP"));
        Path sounds = Files.createDirectories(dir.resolve("assets/minecraft/sounds/music"));
        Files.writeString(sounds.resolve("here.ogg"), "XXXX"); // the right size: taken as present

        // Of the five ids, a and snap are written, here is left as it was, bad is not written and
        // none is listed nowhere. The four counts add up to five.
        assertEquals(new Report(2, 1, 1, 1), install("music/a", "music/here", "music/bad", "music/snap", "music/none"));
        assertEquals("AAA", Files.readString(sounds.resolve("a.ogg")));
        assertEquals("SNAP", Files.readString(sounds.resolve("snap.ogg")));
        assertEquals("XXXX", Files.readString(sounds.resolve("here.ogg")));
        assertFalse(Files.exists(sounds.resolve("bad.ogg")));
        // pack.mcmeta is written with PACK_META once songs have landed.
        assertEquals(PACK_META, Files.readString(dir.resolve("pack.mcmeta")));
    }

    @Test
    void refusesUntrustedUrlsAndWritesNoPackWhenNothingLanded() throws Exception {
        publish("", "");
        // With empty indexes the one id is found nowhere, so nothing lands and no pack.mcmeta is
        // written.
        assertEquals(new Report(0, 0, 1, 0), install("music/none"));
        assertFalse(Files.exists(dir.resolve("pack.mcmeta")));

        // Plain http, a host that only begins with mojang.com, and a host ending in mojang.com
        // with no dot before it are each refused.
        for (String url : List.of("http://piston-meta.mojang.com/x", "https://mojang.com.evil.net/x", "https://evilmojang.com/x")) {
            assertThrows(IOException.class, () -> MusicPackInstaller.requireTrusted(url), url);
        }
        // An asset URL built from ASSET_HOST passes without throwing.
        MusicPackInstaller.requireTrusted(MusicPackInstaller.ASSET_HOST + "ab/abc");
        // A version file that points at plain http is refused although the address would answer.
        serve(META + "v/1.0", "{'assetIndex': {'url': 'http://piston-meta.mojang.com/i/1.0'}}");
        serve("http://piston-meta.mojang.com/i/1.0", "{'objects': {}}");
        // The manifest from publish is still served, and v/1.0 now names the http index, so
        // install throws before reading any song.
        assertThrows(IOException.class, () -> install("music/none"));
    }

    @Test
    void unusedPackPreparesTheFolderAndReadmeKeepingAnExistingPackMcmeta() throws IOException {
        List<Track> tracks = List.of(
                new Track("u1", "e", "First Song", "", "orpheus:unused/first", TrackKind.UNUSED, Set.of(), List.of()),
                new Track("u2", "e", "Second Song", "", "orpheus:unused/second_long", TrackKind.UNUSED, Set.of(), List.of()));
        Files.writeString(dir.resolve("pack.mcmeta"), "mine");
        // prepare returns the songs folder under assets/orpheus/sounds/unused.
        Path songs = UnusedPack.prepare(dir, PACK_META, tracks);
        assertTrue(Files.isDirectory(songs));
        assertEquals(dir.resolve("assets/orpheus/sounds/unused"), songs);
        assertEquals("mine", Files.readString(dir.resolve("pack.mcmeta")));
        String readme = Files.readString(dir.resolve("README.txt"));
        // File names are padded to one column. first.ogg (9 characters) takes 8 spaces and
        // second_long.ogg (15) takes 2, so both titles start at column 17, two spaces past the
        // longest name.
        assertTrue(readme.contains("\n    first.ogg        First Song\n    second_long.ogg  Second Song\n"), readme);
        assertTrue(readme.contains("assets/orpheus/sounds/unused/"), readme);

        // In a folder with no pack.mcmeta, prepare writes PACK_META.
        UnusedPack.prepare(dir.resolve("fresh"), PACK_META, tracks);
        assertEquals(PACK_META, Files.readString(dir.resolve("fresh/pack.mcmeta")));
    }

    @Test
    void urlSourceReadsTheBodyAndTurnsAnyOtherStatusIntoAnError() throws Exception {
        // Port 0 lets the system pick a free port, read back at 130.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "hi".getBytes(UTF_8);
            // Other paths get 302 with the same "hi" body, so the error must come from the status
            // and not from an empty body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 302, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            UrlHttpSource source = new UrlHttpSource();
            assertEquals("hi", new String(source.get(base + "ok"), UTF_8));
            IOException e = assertThrows(IOException.class, () -> source.get(base + "moved"));
            // The error message names both the URL and the status.
            assertTrue(e.getMessage().contains(base + "moved") && e.getMessage().contains("302"), e.getMessage());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
