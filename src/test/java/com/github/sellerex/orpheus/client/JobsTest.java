/*
 * Drives the game in a child JVM with scripted commands (keys, ticks, clicks, typed text, world
 * changes and look) and checks the printed transcript, plus the preset and state JSON files the
 * game writes under config/orpheus. inOrder is the shared ordering check that other test classes
 * also import, and preset reads one saved preset back as JSON. A label such as "Song popup: ON"
 * shows the current state, so clicking it switches that setting off.
 */
package com.github.sellerex.orpheus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player's jobs in the running game: the hotkeys, the Orpheus menu, presets and the Now Playing toast. */
class JobsTest {

    /**
     * Each test method gets a fresh directory as its game directory, so no preset, options or
     * state file carries over from another test.
     */
    @TempDir
    Path dir;

    /** Runs the game in {@code dir}; a missing hosts file keeps it off every server. */
    private String run(String... commands) throws Exception {
        // Every run here uses the fabric loader; sounds still come from the files that Game.songs
        // writes into the same directory.
        return Game.run("fabric", dir, List.of("-Djdk.net.hosts.file=" + dir.resolve("no-hosts")), commands);
    }

    /**
     * The name is the file name, such as "default" for the preset shown as Default and "night" for
     * one typed as Night; Files.readString throws if the preset was never saved or was deleted.
     */
    private JsonObject preset(String name) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/orpheus/presets/" + name + ".json"))).getAsJsonObject();
    }

    /** Asserts that the texts appear in {@code out} in this order. */
    static void inOrder(String out, String... texts) {
        // Each search starts just past the end of the previous match, so the texts must appear in
        // the given order and must not overlap.
        int at = 0;
        for (String text : texts) {
            // Example: out "ab" with texts "b" then "a" finds "b" at 1, moves to 2, and
            // indexOf("a", 2) gives -1, so the assertion fails and prints the whole output.
            at = out.indexOf(text, at);
            assertTrue(at >= 0, "No \"" + text + "\" in order in:\n" + out);
            at += text.length();
        }
    }

    @Test
    void hotkeysPauseSkipGoBackAndBlockAndSayWhenNothingPlays() throws Exception {
        // The menu song plays on into Survival, whose only song is calm1: every outcome is forced.
        Game.songs(dir, 400_000, "music/menu/menu1", "music/game/calm1");
        // Read against the expected lines: the backslash key pauses or resumes, ] skips, [ goes
        // back, and ' blocks the current song. The last two presses come after both songs are
        // blocked, when nothing is left to play.
        String out = run("tick 101", "world music.game", "tick 1", "key \\", "tick 1", "key \\", "tick 1", "key ]", "tick 1",
                "key [", "tick 1", "key '", "tick 1", "key '", "tick 1", "key \\", "tick 1", "key '", "tick 1");

        inOrder(out, "[action bar] Paused Mutation", "[action bar] Resumed Mutation", "[sound] stop orpheus:music.menu.menu1",
                "[action bar] Song skipped", "[sound] play orpheus:music.game.calm1", "[sound] play orpheus:music.menu.menu1",
                "[action bar] Back to Mutation", "[action bar] Blocked Mutation", "[sound] play orpheus:music.game.calm1",
                "[action bar] Blocked Minecraft", "[action bar] Nothing is playing", "[action bar] Nothing is playing");
        // Both blocked songs are saved in the preset's blacklist, in the order they were blocked.
        assertEquals("[\"music/menu/menu1\",\"music/game/calm1\"]", preset("default").get("blacklist").toString());
    }

    @Test
    void theSettingsTabChangesTheChosenSituationAndDoneSavesThePreset() throws Exception {
        Game.songs(dir, 1000, "music/game/calm1");
        // Survival < Main Menu > Survival > Creative; calm1 is left out there, then Reset Songs brings it back.
        String out = run("key O", "tick 1", "click <", "click >", "click >", "click #3", "click [x] Minecraft",
                "click Settings", "click Orpheus: ON", "click Orpheus picks", "click #12", "click #15", "click #16",
                "click Song popup: ON", "click Reset Songs", "look", "click Done", "look");

        // The settings tab now shows Creative, the last situation chosen with the arrows, and Done
        // closes the screen, which prints as none.
        inOrder(out, "Situation: Creative", "Orpheus: OFF", "Creative: Minecraft picks the music", "Shortest pause: 2 min",
                "Longest pause: 4 min", "Avoid repeating the last 2", "Song popup: OFF", "[screen] none");
        // This file is read only after Done, which is the step that saves the preset.
        JsonObject saved = preset("default");
        JsonObject creative = saved.getAsJsonObject("contexts").getAsJsonObject("CREATIVE");
        // One string compares seven values in this order: enabled, nowPlayingToast, then
        // Creative's managed flag, its minimum and maximum delay in seconds (120 and 240, the 2
        // and 4 min shown on screen), its repeatAvoidance, and calm1's weight of 5 after Reset
        // Songs.
        assertEquals("false false false 120 240 2 5", saved.get("enabled") + " " + saved.get("nowPlayingToast") + " "
                + creative.get("managed") + " " + creative.get("minDelaySeconds") + " " + creative.get("maxDelaySeconds")
                + " " + creative.get("repeatAvoidance") + " " + creative.getAsJsonObject("tracks").get("music/game/calm1"));
    }

    @Test
    void theSongsTabPicksRatesBlocksAndPlaysSongsAndHandsASituationToOrpheus() throws Exception {
        Game.songs(dir, 400_000, "music/game/calm1", "music/game/calm2");
        // Rows: Clark #8-#11, Minecraft #12-#15 (title, chance, block, play), then the songs not installed.
        String out = run("key O", "tick 1", "click #3", "look",
                "click [x] Clark", "click #13", "click #14", "look",
                "click [ ] Clark", "click #13", "click #13", "click #13", "click #13", "click #13", "click Unblock", "click Play", "look",
                "click Showing", "look", "click Showing", "look", "click Showing",
                "click Settings", "click Orpheus picks", "click #3", "look", "click Let Orpheus Pick", "look", "click Done");
        // Splitting on the prefix that each look prints makes look[n] the text from the n-th look
        // up to the next one, while look[0] holds everything before the first.
        String[] look = out.split("\\[screen\\] ");

        inOrder(look[1], "[x] Clark", "[x] Minecraft", "[!] A Familiar Room [inactive] -- Not installed yet: download it above");
        inOrder(look[2], "[ ] Clark", "x0 [inactive]", "[x] Minecraft", "x6 --", "Unblock -- Allow this song again");
        inOrder(look[3], "[x] Clark", "x5 --", "[x] Minecraft", "x1 --");
        // look[3] comes after Unblock was clicked, so the button must be gone there; the play line
        // may appear anywhere in the output.
        assertTrue(out.contains("[sound] play orpheus:music.game.calm2") && !look[3].contains("Unblock"), out);
        inOrder(look[4], "Prepare Unused Tracks Folder", "[!] Chris [inactive] -- Missing: add chris.ogg to the unused tracks folder",
                "Showing: Unused Tracks");
        // The Showing button cycles Game Music, Unused Tracks, Music Discs and then Game Music
        // again, so the third click restores the list that look[7] shows.
        assertTrue(look[5].contains("Showing: Music Discs"), look[5]);
        // After Orpheus picks is switched off for Survival, the songs tab shows a notice; Let
        // Orpheus Pick sets managed back to true, which the saved preset confirms below.
        inOrder(look[6], "Minecraft picks the music in Survival", "Let Orpheus Pick");
        inOrder(look[7], "[x] Clark", "Showing: Game Music");
        JsonObject survival = preset("default").getAsJsonObject("contexts").getAsJsonObject("SURVIVAL");
        // The Minecraft row's x1 is what the preset stores as calm1's Survival weight.
        assertEquals(1, survival.getAsJsonObject("tracks").get("music/game/calm1").getAsInt());
        assertTrue(survival.get("managed").getAsBoolean());
        // Unblock emptied the blacklist that the earlier block click had filled.
        assertEquals(0, preset("default").getAsJsonArray("blacklist").size());
    }

    @Test
    void presetsAreCreatedSwitchedAndDeletedAndBadNamesRefused() throws Exception {
        // Default gets the popup off, so a copy keeps it off and a new preset has it on.
        String out = run("key O", "tick 1", "click Song popup: ON", "click Preset:", "click Copy", "look",
                "type Bad/Name", "click New", "look", "click Back", "click Preset:",
                "type Night", "click Copy", "type Fresh", "click New", "click Night", "click #3", "look", "click Back", "look");
        String[] look = out.split("\\[screen\\] ");

        // Copy with no name typed is refused, and Delete stays inactive while Default is the only
        // preset.
        inOrder(look[1], "Type a new, valid name first", "* Default", "Delete [inactive]");
        inOrder(look[2], "Type a new, valid name first", "Preset name: Bad/Name");
        // The star marks the active preset, and the name field is cleared after a preset is
        // created.
        inOrder(look[3], "Deleted Default", "Fresh", "* Night", "Preset name: ");
        assertTrue(look[4].contains("Preset: Night"), look[4]);
        // Deleting Default also removes its file, not just its entry in the list.
        assertFalse(Files.exists(dir.resolve("config/orpheus/presets/default.json")));
        assertFalse(preset("night").get("nowPlayingToast").getAsBoolean());
        assertTrue(preset("fresh").get("nowPlayingToast").getAsBoolean());
        // state.json records the active preset by the name shown on screen.
        assertTrue(Files.readString(dir.resolve("config/orpheus/state.json")).contains("\"Night\""));
    }

    @Test
    void theNowPlayingToastShowsTheSongUpdatesInPlaceAndStaysOffWhenTurnedOff() throws Exception {
        Game.songs(dir, 400_000, "music/menu/menu1", "music/game/calm1");
        String out = run("key O", "tick 1", "click Song popup: ON", "click Done", "tick 101", "look",
                "key O", "tick 1", "click Song popup: OFF", "click Done", "world music.game", "tick 1",
                "key ]", "tick 1", "look", "key [", "tick 1", "look");
        String[] look = out.split("\\[screen\\] ");

        // The popup was switched off before the menu song started, so the first look shows no
        // toast even though a song is playing.
        assertTrue(look[0].contains("[sound] play orpheus:music.menu.menu1") && !look[1].contains("[toast]"), out);
        // The classic disc that calm1's id picks, never the fallback cat disc.
        assertTrue(look[2].contains("[toast] [minecraft:music_disc_chirp] | Now Playing | Minecraft by C418"), out);
        // Parts minus one gives the number of "[toast]" markers; exactly one means that going back
        // replaced the previous song's popup instead of adding a second one.
        assertEquals(1, look[3].split("\\[toast\\]").length - 1, look[3]);
        assertTrue(look[3].contains("[toast] [minecraft:music_disc_far] | Now Playing | Mutation by C418"), look[3]);
    }

    @Test
    void theActivePresetAndItsSettingsComeBackAfterARestart() throws Exception {
        // Both runs share dir, so the second run starts from the files the first one saved; each
        // run is its own JVM, so nothing else carries over.
        run("key O", "tick 1", "click Preset:", "type Night", "click Copy", "click Back", "click #12", "click Done");
        String out = run("key O", "tick 1", "look");

        inOrder(out, "Preset: Night", "Shortest pause: 11 min");
    }
}
