/*
 * Starts the game under each loader and checks three things: the menu song plays as an Orpheus
 * sound instead of vanilla's menu music, the pause key reaches that sound's channel, and the first
 * start writes five key bindings, the default preset and the state file. A second test checks
 * which music is stopped when Orpheus is switched off and when the world changes.
 */
package com.github.sellerex.orpheus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Both starts: the loader applies the mixins, starts the mod, and the music hook plays Orpheus's songs. */
class StartTest {

    @TempDir
    Path dir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge"})
    void theLoaderStartsOrpheusAndASongPlaysThroughTheMusicHook(String loader) throws Exception {
        Game.songs(dir, 400_000, "music/menu/menu1");
        // The backslash key is pressed twice so that both the paused line and the resumed line are
        // printed.
        String out = Game.run(loader, dir, List.of(), "tick 110", "key \\", "tick 1", "key \\", "tick 1");

        assertTrue(out.contains("[sound] play orpheus:music.menu.menu1 (minecraft:sounds/music/menu/menu1.ogg)"), out);
        assertTrue(out.contains("Orpheus: playing music.menu.menu1"), out);
        assertFalse(out.contains("[sound] play minecraft:music.menu"), out);
        // The pause key reaches the song's channel through the accessor mixins.
        assertTrue(out.contains("[sound] paused orpheus:music.menu.menu1") && out.contains("[sound] resumed orpheus:music.menu.menu1"), out);
        // Five options lines carry the key_key.orpheus. prefix, one for each Orpheus key binding
        // saved on the first start.
        assertEquals(5, Files.readAllLines(dir.resolve("options.txt")).stream().filter(line -> line.startsWith("key_key.orpheus.")).count());
        assertTrue(Files.isRegularFile(dir.resolve("config/orpheus/presets/default.json")));
        assertTrue(Files.isRegularFile(dir.resolve("config/orpheus/state.json")));
    }

    @Test
    void theGamesStopSparesTheMusicOnlyWhileOrpheusManagesIt() throws Exception {
        Game.songs(dir, 400_000, "music/menu/menu1");
        // This overload uses fabric and no extra JVM options.
        String out = Game.run(dir, "tick 110", "world music.game", "tick 1",
                "key O", "tick 1", "click Orpheus: ON", "esc", "tick 2", "world menu", "tick 1");

        int entered = out.indexOf("[world] music.game");
        int disabled = out.indexOf("[sound] stop orpheus:music.menu.menu1");
        // entered > 0 also fails the test when the world line is missing, since indexOf then gives
        // -1.
        assertTrue(entered > 0 && disabled > entered, out);
        // Vanilla's game music is stopped only after the return to the menu; by that point Orpheus
        // was switched off and the game's own stop applies again.
        assertTrue(out.indexOf("[sound] stop minecraft:music.game") > out.indexOf("[world] menu"), out);
    }
}
