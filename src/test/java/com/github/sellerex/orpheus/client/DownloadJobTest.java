/*
 * Runs the game in separate JVMs to check the songs tab's download and the unused tracks folder.
 * The first test serves two sound files from a local HTTPS server on port 443, with JVM options
 * that route the game's hosts to this machine; a second run uses the same options after the server
 * is stopped, so the same click must report a failure. The second test prepares the unused tracks
 * folder, drops a file into it, and checks that the next run lists the song and plays it.
 */
package com.github.sellerex.orpheus.client;

import static com.github.sellerex.orpheus.client.JobsTest.inOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.servers.MojangServers;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The songs tab's download from the stand-in Mojang servers, and the folder for the unused tracks. */
class DownloadJobTest {

    private static final String SOUNDS = "game/resourcepacks/Orpheus Music/assets/minecraft/sounds/";

    @TempDir
    Path dir;

    @Test
    void theDownloadFillsTheMusicPackMakesItsSongsPlayableAndSaysWhenItFails() throws Exception {
        // The servers know two of the 81 downloadable songs; the game's hosts file points them to this machine.
        Game.songs(dir, 3000, "music/menu/menu1");
        // The two files get different sizes, 3000 and 2000 bytes, so the size checks below show
        // which file landed where.
        Game.songs(dir, 2000, "records/cat");
        Path state = dir.resolve("state");
        List<String> jvm = List.of(MojangServers.jvmOptions(state).split(" "));
        HttpsServer server = MojangServers.start(dir.resolve("assets/minecraft/sounds"), state, 443);
        String out;
        try {
            out = Game.run("fabric", dir.resolve("game"), jvm, "key O", "tick 1", "click #3", "look",
                    "click Download Missing Songs", "tick 60", "look", "click Play");
        } finally {
            // Stopping the server in finally frees port 443 even when the run throws, and makes
            // sure the offline run that follows finds nothing to download from.
            server.stop(0);
        }
        String failed = Game.run("fabric", dir.resolve("offline"), jvm, "key O", "tick 1", "click #3",
                "click Download Missing Songs", "tick 40", "look");

        // The count falls from 81 to 79 once the two served songs are fetched; the other 79 stay
        // missing, which the summary line reports.
        inOrder(out, "Download Missing Songs (81)", "[resources] reloaded, packs [file/Orpheus Music]",
                "Download Missing Songs (79)", "Songs downloaded: 2, still missing: 79 (see the log)",
                "[ ] Mutation", "[sound] play orpheus:music.menu.menu1 (minecraft:sounds/music/menu/menu1.ogg)");
        assertEquals(3000, Files.size(dir.resolve(SOUNDS + "music/menu/menu1.ogg")));
        assertEquals(2000, Files.size(dir.resolve(SOUNDS + "records/cat.ogg")));
        // The download also turns the music pack on in the game's options, which is why its songs
        // play without further clicks.
        assertTrue(Files.readString(dir.resolve("game/options.txt")).contains("[\"file/Orpheus Music\"]"));
        inOrder(failed, "Download Missing Songs (81)", "Download failed (see the log)");
    }

    @Test
    void theUnusedTracksFolderIsPreparedAndASongDroppedInPlaysInTheNextRun() throws Exception {
        // No server is needed here, so the hosts file points at a path that is never written.
        List<String> jvm = List.of("-Djdk.net.hosts.file=" + dir.resolve("no-hosts"));
        String out = Game.run("fabric", dir, jvm, "key O", "tick 1", "click #3", "click Showing", "click Prepare", "look");
        Path pack = dir.resolve("resourcepacks/Orpheus Unused Tracks");

        assertTrue(out.contains("Put the files into resourcepacks/Orpheus Unused Tracks (see README.txt)"), out);
        inOrder(Files.readString(pack.resolve("README.txt")), "assets/orpheus/sounds/unused/",
                "chris.ogg", "dog.ogg", "equinoxe.ogg", "excuse.ogg");
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("[\"file/Orpheus Unused Tracks\"]"));

        // Writing only dog.ogg leaves the other listed files missing, so the next run shows that
        // one song as ready while another keeps its warning mark.
        Files.write(pack.resolve("assets/orpheus/sounds/unused/dog.ogg"), new byte[3000]);
        out = Game.run("fabric", dir, jvm, "key O", "tick 1", "click #3", "click Showing", "look", "click Play");
        inOrder(out, "[ ] Dog -- Add to or remove from Survival", "[!] Chris",
                "[sound] play orpheus:unused.dog (orpheus:sounds/unused/dog.ogg)");
    }
}
